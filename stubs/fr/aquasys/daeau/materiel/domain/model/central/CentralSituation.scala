// Stand-in for the maker's central situation: a stored situation, its id and the fields of the input.
package fr.aquasys.daeau.materiel.domain.model.central

import fr.aquasys.daeau.materiel.domain.Input.CentralSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class CentralSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idCentral: Int,
                            statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                            situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                            jobExecutionId: Option[Int], administrator: Option[Int])

object CentralSituation {
  implicit val centralSituationFormat: OFormat[CentralSituation] = Json.format[CentralSituation]
  val centralRead: Reads[Int] = (JsPath \ "idCentral").read[Int]
  val centralIdRead: Reads[Int] = centralRead
  val centralSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val centralSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteType").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  val centralSituationInputRead: Reads[(Int, CentralSituationInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "situation").read[CentralSituationInput]).tupled

  def toCentralSituation(id: Int, input: CentralSituationInput): CentralSituation =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[CentralSituation]
}
