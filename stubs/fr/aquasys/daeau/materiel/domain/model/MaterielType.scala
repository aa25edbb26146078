// Stand-in for the maker's materiel type reads, shared by the type handlers of every family.
package fr.aquasys.daeau.materiel.domain.model

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object MaterielType {
  type MaterielTypeId = Int
  val withEquipmentTypeRead: Reads[Option[Boolean]] = (JsPath \ "withEquipmentType").readNullable[Boolean]
  val materielTypeRead: Reads[Int] = (JsPath \ "id").read[Int]
  val materielidUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "login").read[String]).tupled
}
