// Stand-in for the maker's routing keys of the materiel jobs.
package fr.aquasys.rabbitmq.api.constant

object MaterielRouting {
  val INTEGRATION_MATERIAL_ALL = "integration.material.all"
  val MATERIEL_PURGE = "materiel.purge"
  val INTEGRATION_MATERIAL_COMPTA = "integration.material.compta"
}
