// Stand-in for the maker's materiel labels: the materiel type of each family, as stored in the
// equipment links (mat_equipements_materiels.typemateriel).
package fr.aquasys.utils

object MaterielUtils {
  val centralTypeLabel = "central"
  val sensorTypeLabel = "sensor"
  val powerSupplyTypeLabel = "powerSupply"
  val telecomTypeLabel = "telecom"
  val variousMaterielTypeLabel = "variousMateriel"
  val simTypeLabel = "sim"
}
