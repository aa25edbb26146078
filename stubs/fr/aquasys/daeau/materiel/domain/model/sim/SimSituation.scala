// Stand-in for the maker's SIM situation: a stored situation, its id and the fields of the input.
package fr.aquasys.daeau.materiel.domain.model.sim

import fr.aquasys.daeau.materiel.domain.Input.SimSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SimSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idSim: Int,
                        statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                        situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                        jobExecutionId: Option[Int], administrator: Option[Int])

object SimSituation {
  implicit val simSituationFormat: OFormat[SimSituation] = Json.format[SimSituation]
  val simRead: Reads[Int] = (JsPath \ "idSim").read[Int]
  val simIdRead: Reads[Int] = simRead
  val simSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val simSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteType").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  val simSituationInputRead: Reads[(Int, SimSituationInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "situation").read[SimSituationInput]).tupled

  def toSimSituation(id: Int, input: SimSituationInput): SimSituation =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[SimSituation]
}
