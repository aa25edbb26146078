/*
 * Looks up a central's range: the message is validated with centralRangeRead, and the resulting
 * idCentral is passed to CentralRangeDao, whose answer is returned as a JSON string.
 */
package controllers.central

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.central.CentralRange._
import fr.aquasys.daeau.materiel.itf.central.CentralRangeDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}

class CentralRangeController @Inject() (logUtil: LogUtil, centralRangeDao: CentralRangeDao) {
  def getCentralRange(message : JsValue, headers : Map[String, Any], module: String, user: String): String = {
    message.validate(centralRangeRead).fold(
      error => { logUtil.info("Error validate Json to get central range \n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      idCentral => {
        Json.toJson(centralRangeDao.getCentralRange(idCentral)).toString()
      }
    )
  }
}
