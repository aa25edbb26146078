// Stand-in for the maker's stored equipment: its id and its fields.
package fr.aquasys.daeau.materiel.domain.model.equipment

import fr.aquasys.daeau.materiel.domain.Input.EquipmentInput

case class Equipment(equipmentId: Int, equipment: EquipmentInput)
