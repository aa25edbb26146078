// Stand-in for the maker's network: a stored network (its code) and its Sandre code.
package fr.aquasys.daeau.referentials.network.model

import play.api.libs.json._

case class Network(code: Int, name: Option[String], mnemonic: Option[String], finality: Option[String], dce: Option[Boolean],
                   comment: Option[String], sandreCode: Option[String], toEdit: Option[Boolean], administrator: Option[Int],
                   jobExecutionId: Option[Long])

object Network {
  implicit val networkFormat: OFormat[Network] = Json.format[Network]
}
