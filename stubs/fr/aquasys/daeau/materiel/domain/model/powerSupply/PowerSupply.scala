// Stand-in for the maker's power supply model: a stored power supply, its id and the fields of PowerSupplyInput.
package fr.aquasys.daeau.materiel.domain.model.powerSupply

import fr.aquasys.daeau.materiel.domain.Input.PowerSupplyInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class PowerSupply(id: Int, name: Option[String], reference: Option[String], comment: Option[String],
                       powerSupplyType: Option[Int], purchaseDate: Option[DateTime], warrantyTime: Option[Int],
                       manufactureDate: Option[DateTime], providerId: Option[Int], lifeTime: Option[Int],
                       voltage: Option[Double], serialNumber: Option[String], updateDate: Option[DateTime],
                       updateLogin: Option[String], outOfService: Option[Boolean], manufacturerId: Option[Int],
                       administrator: Option[Int], networkCode: Option[Int], jobExecutionId: Option[Int])

object PowerSupply {
  implicit val powerSupplyFormat: OFormat[PowerSupply] = Json.format[PowerSupply]
  val powerSupplyRead: Reads[Int] = (JsPath \ "id").read[Int]
  val powerSupplyUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String]).tupled
  val powerSupplyInputRead: Reads[(Int, String, PowerSupplyInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String] and (JsPath \ "powerSupply").read[PowerSupplyInput]).tupled

  def toPowerSupply(id: Int, input: PowerSupplyInput): PowerSupply =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[PowerSupply]
}
