// Stand-in for the maker's equipment detail input: one materiel (its family label and id) that an
// equipment holds.
package fr.aquasys.daeau.materiel.domain.Input

case class EquipmentMaterielDetailInput(idEquipment: Int, materielType: String, idMateriel: Int, jobExecutionId: Option[Int])
