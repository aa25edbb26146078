// Stand-in for the maker's central range: a time range of a central's transmissions and its transmission mode.
package fr.aquasys.daeau.materiel.domain.model.central

import play.api.libs.json._

case class CentralRange(centralId: Int, startHour: Option[String], endHour: Option[String], modetransmission: Option[Int])

object CentralRange {
  implicit val centralRangeFormat: OFormat[CentralRange] = Json.format[CentralRange]
  val centralRangeRead: Reads[Int] = (JsPath \ "centralId").read[Int]
}
