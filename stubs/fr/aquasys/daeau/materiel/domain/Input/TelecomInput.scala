// Stand-in for the maker's telecom (modem) input: the fields of a modem, in the order the import builds them.
package fr.aquasys.daeau.materiel.domain.Input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class TelecomInput(name: Option[String], telecomType: Option[Int], reference: Option[String],
                        serialNumber: Option[String], comment: Option[String], installationDate: Option[DateTime],
                        providerId: Option[Int], modificationDate: Option[DateTime], modificationLogin: Option[String],
                        outOfService: Option[Boolean], manufacturerId: Option[Int], transmissionVolume: Option[Double],
                        administrator: Option[Int], purchaseDate: Option[DateTime], imei: Option[String],
                        networkCode: Option[Int], digitalLine: Option[String], supplyTime: Option[Int],
                        telecomMode: Option[Int], powerSupplyType: Option[Int], pileNumber: Option[Int],
                        desiccant: Option[String], warrantyTime: Option[Int], jobExecutionId: Option[Int])

object TelecomInput {
  implicit val telecomInputFormat: OFormat[TelecomInput] = Jsonx.formatCaseClass[TelecomInput]
  val telecomInputRead: Reads[(String, TelecomInput)] =
    ((JsPath \ "login").read[String] and (JsPath \ "telecom").read[TelecomInput]).tupled
}
