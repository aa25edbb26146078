// Stand-in for the maker's power supply situation input, in the order the import builds it (13 fields).
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class PowerSupplySituationInput(siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idPowerSupply: Int,
                                     statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                                     situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                                     endEventCode: Option[Int], jobExecutionId: Option[Int], administrator: Option[Int])

object PowerSupplySituationInput {
  implicit val powerSupplySituationInputFormat: OFormat[PowerSupplySituationInput] = Json.format[PowerSupplySituationInput]
}
