// Stand-in for the maker's sensor model: a stored sensor, its id and the fields of SensorInput.
package fr.aquasys.daeau.materiel.domain.model.sensor

import fr.aquasys.daeau.materiel.domain.Input.SensorInput
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class Sensor(id: Int, reference: Option[String], range: Option[String], comment: Option[String], sensorType: Option[Int],
                  purchaseDate: Option[DateTime], warrantyTime: Option[Int], manufactureDate: Option[DateTime],
                  serialNumber: Option[String], length: Option[Double], name: Option[String], providerId: Option[Int],
                  height: Option[Double], createdAt: Option[DateTime], createdBy: Option[String],
                  outOfService: Option[Boolean], manufacturerId: Option[Int], administrator: Option[Int],
                  precision: Option[Double], powerSupplyType: Option[Int], desiccant: Option[String],
                  pileNumber: Option[Int], networkCode: Option[Int], unit: Option[String], supplyTime: Option[Int],
                  jobExecutionId: Option[Int], immoNumber: Option[String])

object Sensor {
  implicit val sensorFormat: OFormat[Sensor] = Jsonx.formatCaseClass[Sensor]
  val sensorRead: Reads[Int] = (JsPath \ "id").read[Int]
  implicit val sensorUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String]).tupled
  val sensorInputRead: Reads[(Int, String, SensorInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String] and (JsPath \ "sensor").read[SensorInput]).tupled

  def toSensor(id: Int, input: SensorInput): Sensor = (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[Sensor]
}
