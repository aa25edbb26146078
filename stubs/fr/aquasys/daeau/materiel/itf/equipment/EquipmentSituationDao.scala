// Stand-in for the maker's equipment situation DAO, on mat_equipements_situations.
package fr.aquasys.daeau.materiel.itf.equipment

import fr.aquasys.daeau.materiel.domain.Input.EquipmentSituationInput
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class EquipmentSituationDao @Inject()(database: Database) extends SituationBaseDao[EquipmentSituation, EquipmentSituationInput](
  database, "mat_equipements_situations", "idequipement", "idEquipment", "mat_equipements", "idequipement")
