// Stand-in for the maker's station temperature reference links and their DAO, on table
// stations_refs_temp: the reference of a station over a period, a new one closing the older ones.
package fr.aquasys.daeau.station.links.tempRef

import anorm._
import org.joda.time.DateTime

import java.sql.Connection

case class StationTempRef(idStation: Long, reference: Option[String], startDate: Option[DateTime], endDate: Option[DateTime])

class StationTempRefDao {

  /** Ends the open references of the station at the start of the new ones, then inserts these, answers the rows inserted */
  def setTempRefsAndCloseOlderWC(stationType: String, idStation: Int, refs: Seq[StationTempRef])(implicit connection: Connection): Int =
    refs.map { ref =>
      val start = ref.startDate.getOrElse(DateTime.now).toDate
      SQL"""UPDATE stations_refs_temp SET datefin = $start WHERE typestation = $stationType AND idstation = $idStation
        AND datefin IS NULL AND datedebut < $start""".executeUpdate()
      SQL"""INSERT INTO stations_refs_temp (typestation, idstation, reference, datedebut, datefin)
        VALUES ($stationType, $idStation, ${ref.reference}, $start, ${ref.endDate.map(_.toDate)})""".executeUpdate()
    }.sum
}
