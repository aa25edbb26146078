// Stand-in for the maker's station network links and their DAO, on table stations_reseaux: the
// networks a station belongs to, over a period.
package fr.aquasys.daeau.station.links.network

import anorm.SqlParser.{get, int}
import anorm._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import java.util.Date

case class StationNetwork(idStation: Int, idNetwork: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime])

class StationNetworkDao @Inject()(database: Database) {

  def getNetworks(stationType: String, idStation: Int): Seq[StationNetwork] = database.withConnection { implicit connection =>
    SQL"""SELECT idstation, idreseau, datedebut, datefin FROM stations_reseaux WHERE typestation = $stationType
      AND idstation = $idStation ORDER BY idreseau""".as((int("idstation") ~ get[Option[Int]]("idreseau") ~
      get[Option[Date]]("datedebut") ~ get[Option[Date]]("datefin")).map { case station ~ network ~ start ~ end =>
      StationNetwork(station, network, start.map(new DateTime(_)), end.map(new DateTime(_)))
    }.*)
  }

  /** Replaces the network links of the station by these ones, answers the links inserted */
  def updateNetworks(stationType: String, idStation: Int, networks: Seq[StationNetwork]): Int = database.withTransaction { implicit connection =>
    SQL"DELETE FROM stations_reseaux WHERE typestation = $stationType AND idstation = $idStation".executeUpdate()
    networks.map(network => SQL"""INSERT INTO stations_reseaux (typestation, idstation, idreseau, datedebut, datefin) VALUES
      ($stationType, $idStation, ${network.idNetwork}, ${network.startDate.map(_.toDate)}, ${network.endDate.map(_.toDate)})"""
      .executeUpdate()).sum
  }
}
