// Stand-in for the maker's sensor type.
package fr.aquasys.daeau.materiel.domain.model.sensor

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class SensorType(materielType: Option[Int], name: Option[String], provider: Option[Int], comment: Option[String],
                      warrantyTime: Option[Int], manufacturerId: Option[Int], range: Option[String], length: Option[Double],
                      height: Option[Double], pileNumber: Option[Int], powerSupplyType: Option[Int],
                      desiccant: Option[String], supplyTime: Option[Int])

object SensorType {
  implicit val sensorTypeFormat: OFormat[SensorType] = Json.format[SensorType]
  val inputRead: Reads[(String, SensorType)] =
    ((JsPath \ "login").read[String] and (JsPath \ "sensorType").read[SensorType]).tupled
}
