package utils

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/** The reads of the messages that several families share */
object CommonReadUtil {
  /** The user's login, and whether the materiel of the equipments is wanted too */
  val getMateriel: Reads[(String, Option[Boolean])] =
    ((JsPath \ "login").read[String] and (JsPath \ "withEquipment").readNullable[Boolean]).tupled

  val userReads: Reads[String] = (JsPath \ "login").read[String]

  /** (event code, site type, site code) */
  val eventReads: Reads[(Int, Int, Int)] =
    ((JsPath \ "eventCode").read[Int] and (JsPath \ "siteType").read[Int] and (JsPath \ "siteCode").read[Int]).tupled

  val idAndUserReads: Reads[(String, Int)] = ((JsPath \ "login").read[String] and (JsPath \ "id").read[Int]).tupled
}
