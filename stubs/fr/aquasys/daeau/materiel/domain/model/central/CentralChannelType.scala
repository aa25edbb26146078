// Stand-in for the maker's central channel type: a default channel that a central type gives its centrals.
package fr.aquasys.daeau.materiel.domain.model.central

case class CentralChannelType(id: Option[Int], centralType: Option[Int], voie: Option[String])
