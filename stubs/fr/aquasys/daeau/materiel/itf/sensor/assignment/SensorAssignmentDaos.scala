// Stand-ins for the maker's sensor assignment DAOs, on mat_capteurs_situations.
package fr.aquasys.daeau.materiel.itf.sensor.assignment

import fr.aquasys.daeau.materiel.domain.model.sensor.SensorSituation
import fr.aquasys.daeau.materiel.itf.base._
import javax.inject.Inject
import play.api.db.Database

class SensorHydrometryAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SensorSituation](
  database, "mat_capteurs_situations", "idcapteur", SiteType.hydrometry) with HydrometryAssignments[SensorSituation]

class SensorPiezometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SensorSituation](
  database, "mat_capteurs_situations", "idcapteur", SiteType.piezometer) with PiezometerAssignments[SensorSituation]

class SensorPluviometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SensorSituation](
  database, "mat_capteurs_situations", "idcapteur", SiteType.pluviometer) with PluviometerAssignments[SensorSituation]

class SensorQualitometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SensorSituation](
  database, "mat_capteurs_situations", "idcapteur", SiteType.qualitometer) with QualitometerAssignments[SensorSituation]

class SensorInstallationAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[SensorSituation](
  database, "mat_capteurs_situations", "idcapteur", SiteType.installation) with InstallationAssignments[SensorSituation]
