// Stand-in for the maker's equipment type DAO, on table mat_types_equipements.
package fr.aquasys.daeau.materiel.itf.equipment

import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

class EquipmentTypeDao @Inject()(database: Database)
  extends TypeBaseDao[EquipmentType](database, "mat_types_equipements", "materielType", "equipmentType")
