// Stand-in for the maker's telecom situation: a stored situation, its id and the fields of the input.
package fr.aquasys.daeau.materiel.domain.model.telecom

import fr.aquasys.daeau.materiel.domain.Input.TelecomSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class TelecomSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idTelecom: Int,
                            statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                            situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                            jobExecutionId: Option[Int], administrator: Option[Int])

object TelecomSituation {
  /** (telecom id, station id) of an assignment lookup, as a JSON array */
  type TelecomAssignmentRead = (Int, Int)

  implicit val telecomSituationFormat: OFormat[TelecomSituation] = Json.format[TelecomSituation]
  val telecomRead: Reads[Int] = (JsPath \ "idTelecom").read[Int]
  val telecomIdRead: Reads[Int] = telecomRead
  val telecomSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  /** (site code, site type) */
  val telecomSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  val telecomSituationInputRead: Reads[(Int, TelecomSituationInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "situation").read[TelecomSituationInput]).tupled

  def toTelecomSituation(id: Int, input: TelecomSituationInput): TelecomSituation =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[TelecomSituation]
}
