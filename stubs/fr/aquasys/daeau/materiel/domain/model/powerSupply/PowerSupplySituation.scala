// Stand-in for the maker's power supply situation: a stored situation, its id and the fields of the input.
package fr.aquasys.daeau.materiel.domain.model.powerSupply

import fr.aquasys.daeau.materiel.domain.Input.PowerSupplySituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class PowerSupplySituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String],
                                idPowerSupply: Int, statusCode: Option[Int], comment: Option[String],
                                situationDate: Option[DateTime], situationEndDate: Option[DateTime], eventCode: Option[Int],
                                campaignCode: Option[Int], endEventCode: Option[Int], jobExecutionId: Option[Int],
                                administrator: Option[Int])

object PowerSupplySituation {
  implicit val powerSupplySituationFormat: OFormat[PowerSupplySituation] = Json.format[PowerSupplySituation]
  val powerSupplyRead: Reads[Int] = (JsPath \ "idPowerSupply").read[Int]
  val powerSupplyIdRead: Reads[Int] = powerSupplyRead
  val powerSupplySituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val powerSupplySituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteType").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  /** (power supply id, site code) */
  val powerSupplyAssignmentRead: Reads[(Int, Int)] =
    ((JsPath \ "idPowerSupply").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  val powerSupplySituationInputRead: Reads[(Int, PowerSupplySituationInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "situation").read[PowerSupplySituationInput]).tupled

  def toPowerSupplySituation(id: Int, input: PowerSupplySituationInput): PowerSupplySituation =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[PowerSupplySituation]
}
