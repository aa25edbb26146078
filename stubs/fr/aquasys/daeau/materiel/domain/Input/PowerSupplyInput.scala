// Stand-in for the maker's power supply input: the fields of a power supply, in the order the import builds them.
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class PowerSupplyInput(name: Option[String], reference: Option[String], comment: Option[String],
                            powerSupplyType: Option[Int], purchaseDate: Option[DateTime], warrantyTime: Option[Int],
                            manufactureDate: Option[DateTime], providerId: Option[Int], lifeTime: Option[Int],
                            voltage: Option[Double], serialNumber: Option[String], updateDate: Option[DateTime],
                            updateLogin: Option[String], outOfService: Option[Boolean], manufacturerId: Option[Int],
                            administrator: Option[Int], networkCode: Option[Int], jobExecutionId: Option[Int])

object PowerSupplyInput {
  implicit val powerSupplyInputFormat: OFormat[PowerSupplyInput] = Json.format[PowerSupplyInput]
  val powerSupplyInputRead: Reads[(String, PowerSupplyInput)] =
    ((JsPath \ "login").read[String] and (JsPath \ "powerSupply").read[PowerSupplyInput]).tupled
}
