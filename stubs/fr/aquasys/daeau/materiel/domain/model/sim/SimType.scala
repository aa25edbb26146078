// Stand-in for the maker's SIM type, in the order the import builds it.
package fr.aquasys.daeau.materiel.domain.model.sim

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SimType(materielType: Option[Int], name: Option[String], provider: Option[Int], comment: Option[String],
                   warrantyTime: Option[Double], updateLogin: Option[String], updateDate: Option[DateTime],
                   manufacturerId: Option[Int], dataVolume: Option[Double], jobExecutionId: Option[Long])

object SimType {
  implicit val simTypeFormat: OFormat[SimType] = Json.format[SimType]
  val inputRead: Reads[(String, SimType)] = ((JsPath \ "login").read[String] and (JsPath \ "simType").read[SimType]).tupled
}
