// Stand-in for the maker's central type.
package fr.aquasys.daeau.materiel.domain.model.central

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CentralType(materielType: Option[Int], name: Option[String], provider: Option[Int], comment: Option[String],
                       warrantyTime: Option[Double], thresholdOverrun: Option[Double], manufacturerId: Option[Int],
                       callFrequency: Option[Int], callHour: Option[String], pileNumber: Option[Int],
                       powerSupplyType: Option[Int], transmissionVolume: Option[Double], desiccant: Option[String],
                       supplyTime: Option[Int], telecomType: Option[Int])

object CentralType {
  implicit val centralTypeFormat: OFormat[CentralType] = Json.format[CentralType]
  val inputRead: Reads[(String, CentralType)] =
    ((JsPath \ "login").read[String] and (JsPath \ "centralType").read[CentralType]).tupled
}
