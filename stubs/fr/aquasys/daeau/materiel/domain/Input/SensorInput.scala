// Stand-in for the maker's sensor input: the fields of a sensor, in the order the import builds them.
package fr.aquasys.daeau.materiel.domain.Input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SensorInput(reference: Option[String], range: Option[String], comment: Option[String], sensorType: Option[Int],
                       purchaseDate: Option[DateTime], warrantyTime: Option[Int], manufactureDate: Option[DateTime],
                       serialNumber: Option[String], length: Option[Double], name: Option[String], providerId: Option[Int],
                       height: Option[Double], createdAt: Option[DateTime], createdBy: Option[String],
                       outOfService: Option[Boolean], manufacturerId: Option[Int], administrator: Option[Int],
                       precision: Option[Double], powerSupplyType: Option[Int], desiccant: Option[String],
                       pileNumber: Option[Int], networkCode: Option[Int], unit: Option[String], supplyTime: Option[Int],
                       jobExecutionId: Option[Int], immoNumber: Option[String])

object SensorInput {
  implicit val sensorInputFormat: OFormat[SensorInput] = Jsonx.formatCaseClass[SensorInput]
  val sensorInputRead: Reads[(String, SensorInput)] =
    ((JsPath \ "login").read[String] and (JsPath \ "sensor").read[SensorInput]).tupled
}
