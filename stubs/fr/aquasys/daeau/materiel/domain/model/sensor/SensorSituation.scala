// Stand-in for the maker's sensor situation: a stored situation, its id and the fields of the input.
package fr.aquasys.daeau.materiel.domain.model.sensor

import fr.aquasys.daeau.materiel.domain.Input.SensorSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SensorSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idSensor: Int,
                           statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                           situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                           jobExecutionId: Option[Int], administrator: Option[Int], idEquipment: Option[Int])

object SensorSituation {
  implicit val sensorSituationFormat: OFormat[SensorSituation] = Json.format[SensorSituation]
  val sensorRead: Reads[Int] = (JsPath \ "idSensor").read[Int]
  /** A sensor id; the assignment handlers read a station id with it too */
  val sensorIdRead: Reads[Int] = sensorRead
  val sensorSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val sensorSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteType").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  /** (sensor id, station id) */
  val sensorAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "idSensor").read[Int] and (JsPath \ "siteCode").read[Int]).tupled
  val sensorSituationInputRead: Reads[(Int, SensorSituationInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "situation").read[SensorSituationInput]).tupled

  def toSensorSituation(id: Int, input: SensorSituationInput): SensorSituation =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[SensorSituation]
}
