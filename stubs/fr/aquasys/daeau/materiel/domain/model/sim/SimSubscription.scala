// Stand-in for the maker's SIM subscription: a subscription (telephone line) held by a SIM over a period,
// in the order the import builds it.
package fr.aquasys.daeau.materiel.domain.model.sim

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SimSubscription(idSim: Int, idSubscription: Int, startDate: Option[DateTime], endDate: Option[DateTime],
                           comment: Option[String], jobExecutionId: Option[Int], updateDate: Option[DateTime],
                           updateLogin: Option[String], administrator: Option[Int])

object SimSubscription {
  implicit val simSubscriptionFormat: OFormat[SimSubscription] = Json.format[SimSubscription]
  val inputRead: Reads[(String, SimSubscription)] =
    ((JsPath \ "login").read[String] and (JsPath \ "simSubscription").read[SimSubscription]).tupled
  /** (SIM id, subscription id) */
  val read: Reads[(Int, Int)] = ((JsPath \ "idSim").read[Int] and (JsPath \ "idSubscription").read[Int]).tupled
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
