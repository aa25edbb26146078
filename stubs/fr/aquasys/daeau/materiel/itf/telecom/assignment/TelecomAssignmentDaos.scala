// Stand-ins for the maker's telecom assignment DAOs, on mat_telecom_situations.
package fr.aquasys.daeau.materiel.itf.telecom.assignment

import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.aquasys.daeau.materiel.itf.base._
import javax.inject.Inject
import play.api.db.Database

class TelecomHydrometryAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[TelecomSituation](
  database, "mat_telecom_situations", "idtelecom", SiteType.hydrometry) with HydrometryAssignments[TelecomSituation]

class TelecomPiezometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[TelecomSituation](
  database, "mat_telecom_situations", "idtelecom", SiteType.piezometer) with PiezometerAssignments[TelecomSituation]

class TelecomPluviometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[TelecomSituation](
  database, "mat_telecom_situations", "idtelecom", SiteType.pluviometer) with PluviometerAssignments[TelecomSituation]

class TelecomQualitometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[TelecomSituation](
  database, "mat_telecom_situations", "idtelecom", SiteType.qualitometer) with QualitometerAssignments[TelecomSituation]

class TelecomInstallationAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[TelecomSituation](
  database, "mat_telecom_situations", "idtelecom", SiteType.installation) with InstallationAssignments[TelecomSituation]
