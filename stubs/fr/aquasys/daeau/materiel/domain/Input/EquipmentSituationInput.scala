// Stand-in for the maker's equipment situation input, in the order the import builds it; the
// disconnected mode adds the contact met on the site.
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class EquipmentSituationInput(siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idEquipment: Int,
                                   statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                                   situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                                   jobExecutionId: Option[Int], administrator: Option[Int], idContact: Option[Int] = None)

object EquipmentSituationInput {
  implicit val equipmentSituationInputFormat: OFormat[EquipmentSituationInput] = Json.format[EquipmentSituationInput]
}
