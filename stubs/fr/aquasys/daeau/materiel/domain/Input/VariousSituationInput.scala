// Stand-in for the maker's various materiel situation input, in the order the import builds it.
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class VariousSituationInput(siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idVarious: Int,
                                 statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                                 situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                                 jobExecutionId: Option[Int], administrator: Option[Int], idEquipment: Option[Int])

object VariousSituationInput {
  implicit val variousSituationInputFormat: OFormat[VariousSituationInput] = Json.format[VariousSituationInput]
}
