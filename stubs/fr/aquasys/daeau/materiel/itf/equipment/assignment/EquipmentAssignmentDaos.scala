// Stand-ins for the maker's equipment assignment DAOs, on mat_equipements_situations.
package fr.aquasys.daeau.materiel.itf.equipment.assignment

import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.aquasys.daeau.materiel.itf.base._
import javax.inject.Inject
import play.api.db.Database

class EquipmentHydrometryAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[EquipmentSituation](
  database, "mat_equipements_situations", "idequipement", SiteType.hydrometry) with HydrometryAssignments[EquipmentSituation]

class EquipmentPiezometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[EquipmentSituation](
  database, "mat_equipements_situations", "idequipement", SiteType.piezometer) with PiezometerAssignments[EquipmentSituation]

class EquipmentPluviometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[EquipmentSituation](
  database, "mat_equipements_situations", "idequipement", SiteType.pluviometer) with PluviometerAssignments[EquipmentSituation]

class EquipmentQualitometerAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[EquipmentSituation](
  database, "mat_equipements_situations", "idequipement", SiteType.qualitometer) with QualitometerAssignments[EquipmentSituation]

class EquipmentInstallationAssignmentDao @Inject()(database: Database) extends AssignmentBaseDao[EquipmentSituation](
  database, "mat_equipements_situations", "idequipement", SiteType.installation) with InstallationAssignments[EquipmentSituation]
