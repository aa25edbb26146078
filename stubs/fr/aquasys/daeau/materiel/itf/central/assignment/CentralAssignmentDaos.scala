// Stand-ins for the maker's central assignment DAOs, on mat_centrales_situations.
package fr.aquasys.daeau.materiel.itf.central.assignment

import fr.aquasys.daeau.materiel.domain.model.central.CentralSituation
import fr.aquasys.daeau.materiel.itf.base._
import javax.inject.Inject
import play.api.db.Database

class CentralHydrometryAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[CentralSituation](
  database, "mat_centrales_situations", "idcentrale", SiteType.hydrometry) with HydrometryAssignments[CentralSituation]

class CentralPiezometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[CentralSituation](
  database, "mat_centrales_situations", "idcentrale", SiteType.piezometer) with PiezometerAssignments[CentralSituation]

class CentralPluviometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[CentralSituation](
  database, "mat_centrales_situations", "idcentrale", SiteType.pluviometer) with PluviometerAssignments[CentralSituation]

class CentralQualitometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[CentralSituation](
  database, "mat_centrales_situations", "idcentrale", SiteType.qualitometer) with QualitometerAssignments[CentralSituation]

class CentralInstallationAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[CentralSituation](
  database, "mat_centrales_situations", "idcentrale", SiteType.installation) with InstallationAssignments[CentralSituation]
