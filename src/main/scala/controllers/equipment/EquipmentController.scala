/*
 * Validates an update message, checks that the equipment exists, stamps it with the current time
 * and the login from the message, and writes it through the DAO. It answers a JSON body of counts,
 * or the shared JSON error body: 400 for an invalid message, 404 for an unknown id.
 */
package controllers.equipment

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.EquipmentWithMaterielsInput
import fr.aquasys.daeau.materiel.itf.equipment.MaterielEquipmentDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, JsValue, Json, Reads}
import utils.MaterielUtils.getJsonError

class EquipmentController @Inject()(logUtil: LogUtil, materielEquipmentDao: MaterielEquipmentDao) {

  /** (login, the equipment with its materiel, equipment id) */
  val equipmentWithMaterielsRead: Reads[(String, EquipmentWithMaterielsInput, Int)] = ((JsPath \ "user").read[String] and
    (JsPath \ "materiels").read[EquipmentWithMaterielsInput] and (JsPath \ "id").read[Int]).tupled

  /** Service used to update an equipment and its links to the materiel it holds */
  def updateEquipment(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // On a validation failure the JsError text goes into the log, and the caller gets only
    // {"error":400}.
    message.validate(equipmentWithMaterielsRead).fold(
      error => getJsonError(logUtil, "Error validate entry for update equipment : " + error),
      {
        // The lookup must succeed before the update, so an unknown id gives 404 instead of calling
        // updateEquipment.
        case (login, materiels, id) => materielEquipmentDao.getEquipment(id) match {
          case Some(_) =>
            // The update stamp uses the message's "user" field, not the user header argument.
            val equipment = materiels.equipment.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
            val result = materielEquipmentDao.updateEquipment(id, materiels.copy(equipment = equipment))
            // Only "update" carries the DAO's result; insert and delete are always 0 here.
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          case None => getJsonError(logUtil, "Equipment not found", 404)
        }
      }
    )
  }
}
