// Stand-ins for the maker's power supply assignment DAOs, on mat_batteries_situations.
package fr.aquasys.daeau.materiel.itf.powerSupply.assignment

import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.daeau.materiel.itf.base._
import javax.inject.Inject
import play.api.db.Database

class PowerSupplyHydrometryAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[PowerSupplySituation](
  database, "mat_batteries_situations", "idbatterie", SiteType.hydrometry) with HydrometryAssignments[PowerSupplySituation]

class PowerSupplyPiezometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[PowerSupplySituation](
  database, "mat_batteries_situations", "idbatterie", SiteType.piezometer) with PiezometerAssignments[PowerSupplySituation]

class PowerSupplyPluviometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[PowerSupplySituation](
  database, "mat_batteries_situations", "idbatterie", SiteType.pluviometer) with PluviometerAssignments[PowerSupplySituation]

class PowerSupplyQualitometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[PowerSupplySituation](
  database, "mat_batteries_situations", "idbatterie", SiteType.qualitometer) with QualitometerAssignments[PowerSupplySituation]

class PowerSupplyInstallationAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[PowerSupplySituation](
  database, "mat_batteries_situations", "idbatterie", SiteType.installation) with InstallationAssignments[PowerSupplySituation]
