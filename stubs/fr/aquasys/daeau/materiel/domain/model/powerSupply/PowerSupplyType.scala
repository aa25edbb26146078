// Stand-in for the maker's power supply type.
package fr.aquasys.daeau.materiel.domain.model.powerSupply

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class PowerSupplyType(materielType: Option[Int], name: Option[String], provider: Option[Int], comment: Option[String],
                           warrantyTime: Option[Int], lifeTime: Option[Int], voltage: Option[Double],
                           manufacturerId: Option[Int])

object PowerSupplyType {
  implicit val powerSupplyTypeFormat: OFormat[PowerSupplyType] = Json.format[PowerSupplyType]
  val inputRead: Reads[(String, PowerSupplyType)] =
    ((JsPath \ "login").read[String] and (JsPath \ "powerSupplyType").read[PowerSupplyType]).tupled
}
