// Stand-in for the maker's SIM card input: the fields of a SIM, in the order the import builds them.
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SimInput(id: Option[Int], serialNumber: Option[String], comment: Option[String], simType: Option[Int],
                    enableDate: Option[DateTime], disableDate: Option[DateTime], explanationDisable: Option[String],
                    callNumber: Option[String], providerId: Option[Int], updatedAt: Option[DateTime],
                    updatedBy: Option[String], loginReferent: Option[String], administrator: Option[Int],
                    purchaseDate: Option[DateTime], networkCode: Option[Int], jobExecutionId: Option[Int])

object SimInput {
  implicit val simInputFormat: OFormat[SimInput] = Json.format[SimInput]
  val simInputRead: Reads[(String, SimInput)] = ((JsPath \ "login").read[String] and (JsPath \ "sim").read[SimInput]).tupled
}
