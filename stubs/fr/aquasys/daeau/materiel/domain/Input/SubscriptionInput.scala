// Stand-in for the maker's subscription (telephone line) input and subscription situation input, in
// the order the import builds them.
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SubscriptionInput(id: Option[Int], administrator: Option[Int], networkCode: Option[Int], numLine: Option[String],
                             numPath: Option[String], operatorCode: Option[Int], subscriptionType: Option[Int],
                             openingDate: Option[DateTime], closingDate: Option[DateTime], comment: Option[String],
                             jobExecutionId: Option[Int], updateDate: Option[DateTime], updateLogin: Option[String])

object SubscriptionInput {
  implicit val subscriptionInputFormat: OFormat[SubscriptionInput] = Json.format[SubscriptionInput]
}

case class SubscriptionSituationInput(siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idSubscription: Int,
                                      statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                                      situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                                      jobExecutionId: Option[Int], administrator: Option[Int])

object SubscriptionSituationInput {
  implicit val subscriptionSituationInputFormat: OFormat[SubscriptionSituationInput] = Json.format[SubscriptionSituationInput]
}
