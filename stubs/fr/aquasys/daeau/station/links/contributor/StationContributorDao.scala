// Stand-in for the maker's station contributor links and their DAO, on table stations_intervenants:
// the contributors of a station (their type, period, comment and reference).
package fr.aquasys.daeau.station.links.contributor

import anorm.SqlParser.{get, int}
import anorm._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import java.util.Date

case class StationContributorLink(idStation: Int, idContributor: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime],
                                  comment: Option[String], contributorType: Option[Double], internalReference: Option[String])

class StationContributorDao @Inject()(database: Database) {

  def getContributorLinks(stationType: String, idStation: Int): Seq[StationContributorLink] = database.withConnection { implicit connection =>
    SQL"""SELECT idstation, idintervenant, datedebut, datefin, commentaire, typeintervenant, reference FROM stations_intervenants
      WHERE typestation = $stationType AND idstation = $idStation ORDER BY idintervenant""".as((int("idstation") ~
      get[Option[Int]]("idintervenant") ~ get[Option[Date]]("datedebut") ~ get[Option[Date]]("datefin") ~ get[Option[String]]("commentaire") ~
      get[Option[Double]]("typeintervenant") ~ get[Option[String]]("reference")).map {
      case station ~ contributor ~ start ~ end ~ comment ~ contributorType ~ reference =>
        StationContributorLink(station, contributor, start.map(new DateTime(_)), end.map(new DateTime(_)), comment, contributorType, reference)
    }.*)
  }

  /** Replaces the contributor links of the station by these ones, answers the links inserted */
  def setContributorLinks(stationType: String, idStation: Int, links: Seq[StationContributorLink]): Int =
    database.withTransaction { implicit connection =>
      SQL"DELETE FROM stations_intervenants WHERE typestation = $stationType AND idstation = $idStation".executeUpdate()
      links.map(link => SQL"""INSERT INTO stations_intervenants (typestation, idstation, idintervenant, datedebut, datefin, commentaire,
        typeintervenant, reference) VALUES ($stationType, $idStation, ${link.idContributor}, ${link.startDate.map(_.toDate)},
        ${link.endDate.map(_.toDate)}, ${link.comment}, ${link.contributorType}, ${link.internalReference})""".executeUpdate()).sum
    }
}
