// Stand-in for the maker's SIM card model: a stored SIM, its id and the fields of SimInput; with its
// subscriptions when asked for.
package fr.aquasys.daeau.materiel.domain.model.sim

import fr.aquasys.daeau.materiel.domain.Input.SimInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class Sim(id: Int, serialNumber: Option[String], comment: Option[String], simType: Option[Int],
               enableDate: Option[DateTime], disableDate: Option[DateTime], explanationDisable: Option[String],
               callNumber: Option[String], providerId: Option[Int], updatedAt: Option[DateTime],
               updatedBy: Option[String], loginReferent: Option[String], administrator: Option[Int],
               purchaseDate: Option[DateTime], networkCode: Option[Int], jobExecutionId: Option[Int])

object Sim {
  implicit val simFormat: OFormat[Sim] = Json.format[Sim]
  val simRead: Reads[Int] = (JsPath \ "id").read[Int]
  val simUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String]).tupled
  val simInputRead: Reads[(Int, String, SimInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String] and (JsPath \ "sim").read[SimInput]).tupled

  def toSim(id: Int, input: SimInput): Sim = (Json.toJsObject(input) + ("id" -> JsNumber(id))).as[Sim]
}

/** A SIM with its subscriptions, written as the SIM's fields plus `subscriptions` */
case class SimWithSubscription(sim: Sim, subscriptions: Seq[SimSubscription]) {
  def administrator: Option[Int] = sim.administrator
}

object SimWithSubscription {
  implicit val simWithSubscriptionWrites: OWrites[SimWithSubscription] =
    OWrites(s => Json.toJsObject(s.sim) + ("subscriptions" -> Json.toJson(s.subscriptions)))
}
