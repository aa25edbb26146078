// Stand-ins for the maker's SIM assignment DAOs, on mat_sim_situations.
package fr.aquasys.daeau.materiel.itf.sim.assignment

import fr.aquasys.daeau.materiel.domain.model.sim.SimSituation
import fr.aquasys.daeau.materiel.itf.base._
import javax.inject.Inject
import play.api.db.Database

class SimHydrometryAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SimSituation](
  database, "mat_sim_situations", "idsim", SiteType.hydrometry) with HydrometryAssignments[SimSituation]

class SimPiezometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SimSituation](
  database, "mat_sim_situations", "idsim", SiteType.piezometer) with PiezometerAssignments[SimSituation]

class SimPluviometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SimSituation](
  database, "mat_sim_situations", "idsim", SiteType.pluviometer) with PluviometerAssignments[SimSituation]

class SimQualitometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SimSituation](
  database, "mat_sim_situations", "idsim", SiteType.qualitometer) with QualitometerAssignments[SimSituation]

class SimInstallationAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SimSituation](
  database, "mat_sim_situations", "idsim", SiteType.installation) with InstallationAssignments[SimSituation]
