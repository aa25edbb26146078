// Stand-in base of the maker's assignment DAOs: the assignments of a materiel family to one kind of
// site (hydrometry, piezometer, pluviometer, qualitometer, installation) are the situations of the
// family on a site of that type.
package fr.aquasys.daeau.materiel.itf.base

import anorm._
import play.api.db.Database
import play.api.libs.json._

object SiteType {
  val piezometer = 1
  val hydrometry = 2
  val qualitometer = 3
  val pluviometer = 4
  val installation = 5
}

abstract class AssignmentBaseDao[T](database: Database, table: String, materielColumn: String, siteType: Int)
                                   (implicit format: OFormat[T]) {

  private val parser = (SqlParser.int("id") ~ SqlParser.str("donnees")).map {
    case id ~ data => (Json.parse(data).as[JsObject] + ("id" -> JsNumber(id))).as[T]
  }
  private val select = s"SELECT id, donnees::text AS donnees FROM $table WHERE typesite = {siteType}"
  private val order = "ORDER BY datedebut DESC NULLS LAST, id DESC"

  /** Every assignment of the family to this kind of site */
  def getAll(): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select $order").on("siteType" -> siteType).as(parser.*)
  }

  /** The last assignment of a materiel to this kind of site */
  def get(materielId: Int): Option[T] = database.withConnection { implicit connection =>
    SQL(s"$select AND $materielColumn = {id} $order LIMIT 1").on("siteType" -> siteType, "id" -> materielId).as(parser.singleOpt)
  }

  /** The assignments to one site */
  protected def getSiteAssignements(siteId: Int): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select AND codesite = {site} $order").on("siteType" -> siteType, "site" -> siteId).as(parser.*)
  }

  /** The last assignment of a materiel to one site */
  protected def getSiteAssignement(materielId: Int, siteId: Int): Option[T] = database.withConnection { implicit connection =>
    SQL(s"$select AND $materielColumn = {id} AND codesite = {site} $order LIMIT 1")
      .on("siteType" -> siteType, "id" -> materielId, "site" -> siteId).as(parser.singleOpt)
  }
}

trait HydrometryAssignments[T] { self: AssignmentBaseDao[T] =>
  def getHydrometryAssignements(siteId: Int): Seq[T] = getSiteAssignements(siteId)
  def getHydrometryAssignement(materielId: Int, siteId: Int): Option[T] = getSiteAssignement(materielId, siteId)
}

trait PiezometerAssignments[T] { self: AssignmentBaseDao[T] =>
  def getPiezometerAssignements(siteId: Int): Seq[T] = getSiteAssignements(siteId)
  def getPiezometerAssignement(materielId: Int, siteId: Int): Option[T] = getSiteAssignement(materielId, siteId)
}

trait PluviometerAssignments[T] { self: AssignmentBaseDao[T] =>
  def getPluviometerAssignements(siteId: Int): Seq[T] = getSiteAssignements(siteId)
  def getPluviometerAssignement(materielId: Int, siteId: Int): Option[T] = getSiteAssignement(materielId, siteId)
}

trait QualitometerAssignments[T] { self: AssignmentBaseDao[T] =>
  def getQualitometerAssignements(siteId: Int): Seq[T] = getSiteAssignements(siteId)
  def getQualitometerAssignement(materielId: Int, siteId: Int): Option[T] = getSiteAssignement(materielId, siteId)
}

trait InstallationAssignments[T] { self: AssignmentBaseDao[T] =>
  def getInstallationAssignements(siteId: Int): Seq[T] = getSiteAssignements(siteId)
  def getInstallationAssignement(materielId: Int, siteId: Int): Option[T] = getSiteAssignement(materielId, siteId)
}
