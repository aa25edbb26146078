// Stand-in for the maker's central input: the fields of a central, in the order the import builds them.
package fr.aquasys.daeau.materiel.domain.Input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class CentralInput(name: Option[String], reference: Option[String], centralType: Option[Int],
                        providerId: Option[Int], comment: Option[String], purchaseDate: Option[DateTime],
                        warrantyTime: Option[Int], manufactureDate: Option[DateTime], serialNumber: Option[String],
                        thresholdOverrun: Option[Double], manufacturerId: Option[Int], modificationDate: Option[DateTime],
                        callFrequency: Option[Int], callHour: Option[String], modificationLogin: Option[String],
                        outOfService: Option[Boolean], pileNumber: Option[Int], powerSupplyType: Option[Int],
                        transmissionVolume: Option[Double], administrator: Option[Int], desiccant: Option[String],
                        networkCode: Option[Int], supplyTime: Option[Int], telecomType: Option[Int],
                        jobExecutionId: Option[Int], imei: Option[String])

object CentralInput {
  implicit val centralInputFormat: OFormat[CentralInput] = Jsonx.formatCaseClass[CentralInput]
  val centralInputRead: Reads[(String, CentralInput)] =
    ((JsPath \ "login").read[String] and (JsPath \ "central").read[CentralInput]).tupled
}
