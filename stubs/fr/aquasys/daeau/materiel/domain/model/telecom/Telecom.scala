// Stand-in for the maker's telecom (modem) model: a stored modem, its id and the fields of TelecomInput.
package fr.aquasys.daeau.materiel.domain.model.telecom

import fr.aquasys.daeau.materiel.domain.Input.TelecomInput
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class Telecom(id: Int, name: Option[String], telecomType: Option[Int], reference: Option[String],
                   serialNumber: Option[String], comment: Option[String], installationDate: Option[DateTime],
                   providerId: Option[Int], modificationDate: Option[DateTime], modificationLogin: Option[String],
                   outOfService: Option[Boolean], manufacturerId: Option[Int], transmissionVolume: Option[Double],
                   administrator: Option[Int], purchaseDate: Option[DateTime], imei: Option[String],
                   networkCode: Option[Int], digitalLine: Option[String], supplyTime: Option[Int],
                   telecomMode: Option[Int], powerSupplyType: Option[Int], pileNumber: Option[Int],
                   desiccant: Option[String], warrantyTime: Option[Int], jobExecutionId: Option[Int])

object Telecom {
  implicit val telecomFormat: OFormat[Telecom] = Jsonx.formatCaseClass[Telecom]
  val telecomRead: Reads[Int] = (JsPath \ "id").read[Int]
  val telecomUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String]).tupled
  val telecomInputRead: Reads[(Int, String, TelecomInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String] and (JsPath \ "telecom").read[TelecomInput]).tupled

  def toTelecom(id: Int, input: TelecomInput): Telecom =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[Telecom]
}
