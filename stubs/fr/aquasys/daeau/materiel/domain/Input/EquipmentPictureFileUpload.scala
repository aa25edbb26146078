// Stand-in for the maker's equipment picture upload: the picture's file (name, Base64 content after a
// comma) and the row that locates it for an equipment.
package fr.aquasys.daeau.materiel.domain.Input

import play.api.libs.json._

case class EquipmentPictureFileUpload(equipmentId: Int, name: String, content: String, location: String, comment: Option[String])

object EquipmentPictureFileUpload {
  implicit val equipmentPictureFileUploadWrite: OFormat[EquipmentPictureFileUpload] = Json.format[EquipmentPictureFileUpload]
}
