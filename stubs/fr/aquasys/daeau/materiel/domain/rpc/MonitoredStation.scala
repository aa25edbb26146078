// Stand-in for the maker's monitored station answer of the station service: a station that a user monitors.
package fr.aquasys.daeau.materiel.domain.rpc

case class MonitoredStation(siteType: Int, siteCode: Int)
