// Stand-in for the maker's subscription situation: a stored situation, its id and the fields of the input.
package fr.aquasys.daeau.materiel.domain.model.subscription

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SubscriptionSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idSubscription: Int,
                                 statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                                 situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                                 jobExecutionId: Option[Int], administrator: Option[Int])

object SubscriptionSituation {
  implicit val subscriptionSituationFormat: OFormat[SubscriptionSituation] = Json.format[SubscriptionSituation]
}
