// Stand-in for the maker's input of a situation made in disconnected mode: the situation, the contact
// to create or update, the answer to the water survey, the equipment to update and its pictures.
package fr.aquasys.daeau.materiel.domain.Input

import fr.aquasys.daeau.referentials.contact.Contact
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class EquipmentSituationDisconnectedInput(situation: EquipmentSituationInput, isCreateContact: Option[Boolean],
                                               contactToCreate: Option[Contact], contactToUpdate: Option[Contact],
                                               cmsWaterSurveyAnswer: Option[JsValue],
                                               materiels: Option[EquipmentWithMaterielsInput],
                                               equipmentPictureContrat: Option[EquipmentPictureFileUpload],
                                               equipmentPictureFileUpload: Option[EquipmentPictureFileUpload])

object EquipmentSituationDisconnectedInput {
  implicit val equipmentSituationDisconnectedInputFormat: OFormat[EquipmentSituationDisconnectedInput] =
    Json.format[EquipmentSituationDisconnectedInput]
  /** (login, the input's fields beside it) */
  val equipmentWithMaterielsAndIdInputRead: Reads[(String, EquipmentSituationDisconnectedInput)] =
    ((JsPath \ "login").read[String] and JsPath.read[EquipmentSituationDisconnectedInput]).tupled
}
