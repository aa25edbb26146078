// Stand-in for the maker's various materiel input and its situation input, in the order the import
// builds them; a stored various materiel is the input with its id.
package fr.aquasys.daeau.materiel.domain.Input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class VariousMaterielInput(id: Option[Int], reference: Option[String], comment: Option[String], materielType: Option[Int],
                                purchaseDate: Option[DateTime], manufactureDate: Option[DateTime], providerId: Option[Int],
                                serialNumber: Option[String], updateDate: Option[DateTime], updateLogin: Option[String],
                                outOfService: Option[Boolean], manufacturerId: Option[Int], administrator: Option[Int],
                                networkCode: Option[Int], warrantyTime: Option[Int], jobExecutionId: Option[Int],
                                lifeTime: Option[Int], pileNumber: Option[Int], powerSupplyType: Option[Int], supplyTime: Option[Int],
                                name: Option[String], desiccant: Option[String], unit: Option[String], imei: Option[String] = None)

object VariousMaterielInput {
  implicit val variousMaterielInputFormat: OFormat[VariousMaterielInput] = Jsonx.formatCaseClass[VariousMaterielInput]
}

case class VariousSituationInput(siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idVariousMateriel: Int,
                                 statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                                 situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                                 jobExecutionId: Option[Int], administrator: Option[Int], idEquipment: Option[Int])

object VariousSituationInput {
  implicit val variousSituationInputFormat: OFormat[VariousSituationInput] = Json.format[VariousSituationInput]
}
