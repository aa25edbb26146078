// Stand-in for the maker's telecom (modem) type: the defaults that the import gives the modems of the type.
package fr.aquasys.daeau.materiel.domain.model.telecom

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class TelecomType(materielType: Option[Int], name: Option[String], provider: Option[Int], comment: Option[String],
                       startDate: Option[DateTime], manufacturerId: Option[Int], transmissionVolume: Option[Double],
                       digitalLine: Option[String], supplyTime: Option[Int], telecomMode: Option[Int],
                       powerSupplyType: Option[Int], pileNumber: Option[Int], desiccant: Option[String],
                       warrantyTime: Option[Int])

object TelecomType {
  implicit val telecomTypeFormat: OFormat[TelecomType] = Json.format[TelecomType]
  val inputRead: Reads[(String, TelecomType)] =
    ((JsPath \ "login").read[String] and (JsPath \ "telecomType").read[TelecomType]).tupled
}
