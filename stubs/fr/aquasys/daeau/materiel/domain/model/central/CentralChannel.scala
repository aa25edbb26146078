// Stand-in for the maker's central channel: one channel of a central, in the order the import builds it.
package fr.aquasys.daeau.materiel.domain.model.central

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CentralChannel(centralId: Int, channelId: Option[Int], name: Option[String], assignment: Option[String],
                          comment: Option[String], remoteTransmission: Option[Boolean], periodicity: Option[Int],
                          register: Option[String], dataType: Option[Int], jobExecutionId: Option[Long])

object CentralChannel {
  implicit val centralChannelFormat: OFormat[CentralChannel] = Json.format[CentralChannel]
  val centralChannelRead: Reads[Int] = (JsPath \ "centralId").read[Int]
  val updateRead: Reads[(CentralChannel, String)] =
    ((JsPath \ "channel").read[CentralChannel] and (JsPath \ "login").read[String]).tupled
  /** (central, all its channels, login) */
  val updateAllRead: Reads[(Int, Seq[CentralChannel], String)] = ((JsPath \ "centralId").read[Int] and
    (JsPath \ "channels").read[Seq[CentralChannel]] and (JsPath \ "login").read[String]).tupled
}
