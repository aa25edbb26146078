// Stand-in for the maker's network input: a network to create, in the order the import builds it.
package fr.aquasys.daeau.referentials.network.domain

import play.api.libs.json._

case class NetworkInput(code: Int, name: Option[String], mnemonic: Option[String], finality: Option[String], dce: Option[Boolean],
                        comment: Option[String], sandreCode: Option[String], toEdit: Option[Boolean], administrator: Option[Int],
                        jobExecutionId: Option[Long])

object NetworkInput {
  implicit val networkInputFormat: OFormat[NetworkInput] = Json.format[NetworkInput]
}
