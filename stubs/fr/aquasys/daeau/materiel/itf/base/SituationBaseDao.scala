// Stand-in base of the maker's situation DAOs (the events in the life of a materiel: in stock,
// installed on a site, in maintenance...): one table per family, the columns that queries filter on,
// and the whole situation as JSON in `donnees`. The situation's JSON fields are siteCode, siteType,
// statusCode, situationDate, situationEndDate, eventCode, jobExecutionId, administrator, and the
// materiel id under the family's own name.
package fr.aquasys.daeau.materiel.itf.base

import anorm._
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.JodaReads.DefaultJodaDateTimeReads
import play.api.libs.json._

import java.sql.Connection

object SituationBaseDao {
  /** The status (statusCode, column etat) of a situation that puts the materiel in maintenance */
  val maintenanceStatus = 3
}

abstract class SituationBaseDao[T, I](database: Database, table: String, materielColumn: String, materielField: String,
                                      materielTable: String, materielIdColumn: String)
                                     (implicit format: OFormat[T], inputWrites: OWrites[I]) {

  protected val parser: RowParser[T] = (SqlParser.int("id") ~ SqlParser.str("donnees")).map {
    case id ~ data => (Json.parse(data).as[JsObject] + ("id" -> JsNumber(id))).as[T]
  }
  protected val select = s"SELECT id, donnees::text AS donnees FROM $table"
  /** The last situation of each materiel */
  protected val lastSituations = s"SELECT DISTINCT ON ($materielColumn) id, donnees::text AS donnees, gestionnaire, " +
    s"$materielColumn, codesite, typesite, etat, datedebut FROM $table ORDER BY $materielColumn, datedebut DESC NULLS LAST, id DESC"

  private def columns(json: JsObject, user: String): Seq[NamedParameter] = Seq[NamedParameter](
    "materiel" -> (json \ materielField).asOpt[Int], "siteCode" -> (json \ "siteCode").asOpt[Int],
    "siteType" -> (json \ "siteType").asOpt[Int], "status" -> (json \ "statusCode").asOpt[Int],
    "start" -> (json \ "situationDate").asOpt[DateTime].map(_.toDate), "end" -> (json \ "situationEndDate").asOpt[DateTime].map(_.toDate),
    "event" -> (json \ "eventCode").asOpt[Int], "job" -> (json \ "jobExecutionId").asOpt[Int],
    "administrator" -> (json \ "administrator").asOpt[Int], "data" -> (json - "id").toString, "user" -> user,
    "now" -> DateTime.now.toDate)

  def getSituations(materielId: Int): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE $materielColumn = {id} ORDER BY datedebut DESC NULLS LAST, id DESC").on("id" -> materielId).as(parser.*)
  }

  def getSituation(id: Int): Option[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE id = {id}").on("id" -> id).as(parser.singleOpt)
  }

  def getSituationsByEvent(eventCode: Int, siteType: Int, siteCode: Int): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE codeevenement = {event} AND typesite = {siteType} AND codesite = {siteCode} ORDER BY id")
      .on("event" -> eventCode, "siteType" -> siteType, "siteCode" -> siteCode).as(parser.*)
  }

  /** The materiel whose last situation is on this site */
  def getLastSituation(siteType: Int, siteCode: Int): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"SELECT id, donnees FROM ($lastSituations) s WHERE typesite = {siteType} AND codesite = {siteCode} ORDER BY id")
      .on("siteType" -> siteType, "siteCode" -> siteCode).as(parser.*)
  }

  def getLastSituation(materielId: Int): Option[T] = getSituations(materielId).headOption

  def getAllLastSituation(): Seq[T] = database.withConnection { implicit connection =>
    SQL(lastSituations).as(parser.*)
  }

  /** The last situations that the contributor made, or of the materiel that he manages */
  def getAllAuthorizeLastSituation(contributorCode: Double, login: String): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"SELECT s.id, s.donnees FROM ($lastSituations) s LEFT JOIN $materielTable m ON m.$materielIdColumn = s.$materielColumn " +
      "WHERE s.gestionnaire = {code} OR m.gestionnaire = {code} ORDER BY s.id").on("code" -> contributorCode).as(parser.*)
  }

  /** The materiel whose last situation is a maintenance */
  def getAllMaintenance: Seq[T] = database.withConnection { implicit connection =>
    SQL(s"SELECT id, donnees FROM ($lastSituations) s WHERE etat = {maintenance} ORDER BY id")
      .on("maintenance" -> SituationBaseDao.maintenanceStatus).as(parser.*)
  }

  /** Ends each situation of the materiel that the job made and left open, at the start of the materiel's next situation */
  def fillEmptySituation(materielId: Int, jobExecutionId: Int): Int = {
    val situations = getSituations(materielId).map(Json.toJsObject(_)).reverse
    situations.zip(situations.drop(1)).collect {
      case (situation, next) if (situation \ "situationEndDate").asOpt[DateTime].isEmpty &&
        (situation \ "jobExecutionId").asOpt[Int].contains(jobExecutionId) => database.withConnection { implicit connection =>
        SQL(s"UPDATE $table SET datefin = {end}, donnees = donnees || CAST({data} AS jsonb) WHERE id = {id}")
          .on("end" -> (next \ "situationDate").asOpt[DateTime].map(_.toDate),
            "data" -> Json.obj("situationEndDate" -> (next \ "situationDate").toOption).toString, "id" -> (situation \ "id").as[Int])
          .executeUpdate()
      }
    }.sum
  }

  /** Inserts the situation, answers (new id, rows inserted) */
  def createWC(input: I, user: String)(implicit connection: Connection): (Int, Int) = {
    val id = SQL(s"INSERT INTO $table ($materielColumn, codesite, typesite, etat, datedebut, datefin, codeevenement, idjob, " +
      "gestionnaire, donnees, loginmaj, datemaj) VALUES ({materiel}, {siteCode}, {siteType}, {status}, {start}, {end}, {event}, " +
      "{job}, {administrator}, CAST({data} AS jsonb), {user}, {now})").on(columns(Json.toJsObject(input), user): _*)
      .executeInsert(SqlParser.scalar[Int].single)
    (id, 1)
  }

  def create(input: I, user: String): (Int, Int) = database.withTransaction { implicit connection => createWC(input, user) }

  def update(situation: T, user: String): Int = database.withConnection { implicit connection =>
    val json = Json.toJsObject(situation)
    SQL(s"UPDATE $table SET $materielColumn = {materiel}, codesite = {siteCode}, typesite = {siteType}, etat = {status}, " +
      "datedebut = {start}, datefin = {end}, codeevenement = {event}, idjob = {job}, gestionnaire = {administrator}, " +
      "donnees = CAST({data} AS jsonb), loginmaj = {user}, datemaj = {now} WHERE id = {id}")
      .on(columns(json, user) :+ NamedParameter("id", (json \ "id").as[Int]): _*).executeUpdate()
  }

  def delete(id: Int): Int = database.withConnection { implicit connection =>
    SQL(s"DELETE FROM $table WHERE id = {id}").on("id" -> id).executeUpdate()
  }
}
