// Stand-in for the maker's central model: a stored central, its id and the fields of CentralInput.
package fr.aquasys.daeau.materiel.domain.model.central

import fr.aquasys.daeau.materiel.domain.Input.CentralInput
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class Central(id: Int, name: Option[String], reference: Option[String], centralType: Option[Int],
                   providerId: Option[Int], comment: Option[String], purchaseDate: Option[DateTime],
                   warrantyTime: Option[Int], manufactureDate: Option[DateTime], serialNumber: Option[String],
                   thresholdOverrun: Option[Double], manufacturerId: Option[Int], modificationDate: Option[DateTime],
                   callFrequency: Option[Int], callHour: Option[String], modificationLogin: Option[String],
                   outOfService: Option[Boolean], pileNumber: Option[Int], powerSupplyType: Option[Int],
                   transmissionVolume: Option[Double], administrator: Option[Int], desiccant: Option[String],
                   networkCode: Option[Int], supplyTime: Option[Int], telecomType: Option[Int],
                   jobExecutionId: Option[Int], imei: Option[String])

object Central {
  implicit val centralFormat: OFormat[Central] = Jsonx.formatCaseClass[Central]
  val centralRead: Reads[Int] = (JsPath \ "id").read[Int]
  val centralUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String]).tupled
  val centralInputRead: Reads[(Int, String, CentralInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String] and (JsPath \ "central").read[CentralInput]).tupled

  def toCentral(id: Int, input: CentralInput): Central =
    (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[Central]
}
