// Stand-in for the maker's Sandre code: a code of a referential list (its field) and its label.
package fr.aquasys.daeau.referentials.sandreCode.model

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class SandreCode(field: String, code: Int, name: String, mnemonic: Option[String], creationDate: Option[DateTime],
                      updateDate: Option[DateTime], author: Option[String], comment: Option[String], reference: Option[String],
                      status: Option[String], internationalName: Option[String], jobExecutionId: Option[Long],
                      updateLogin: Option[String], closeDate: Option[DateTime])

object SandreCode {
  implicit val sandreCodeFormat: OFormat[SandreCode] = Json.format[SandreCode]
}
