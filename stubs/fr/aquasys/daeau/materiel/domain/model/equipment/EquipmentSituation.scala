// Stand-in for the maker's equipment situation: a stored situation, its id and the fields of the input.
package fr.aquasys.daeau.materiel.domain.model.equipment

import fr.aquasys.daeau.materiel.domain.Input.EquipmentSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class EquipmentSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idEquipment: Int,
                              statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                              situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                              jobExecutionId: Option[Int], administrator: Option[Int], idContact: Option[Int])

object EquipmentSituation {
  implicit val equipmentSituationFormat: OFormat[EquipmentSituation] = Json.format[EquipmentSituation]
  val equipmentRead: Reads[Int] = (JsPath \ "idEquipment").read[Int]
  val equipmentIdRead: Reads[Int] = equipmentRead
  val equipmentSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val equipmentSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteType").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  /** (equipment id, site code) */
  val equipmentAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "idEquipment").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  val equipmentSituationInputRead: Reads[(Int, EquipmentSituationInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "situation").read[EquipmentSituationInput]).tupled

  def toEquipmentSituation(id: Int, input: EquipmentSituationInput): EquipmentSituation =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[EquipmentSituation]
}
