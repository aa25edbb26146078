/*
 * Turns JSON messages into SIM subscription DAO calls and returns each reply as a JSON string. A
 * message that fails its Reads yields the getJsonError text and no DAO call. Write handlers reply
 * with update, insert and delete counts, putting the DAO result under their own key and 0
 * elsewhere.
 */
package controllers.sim

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.sim.SimSubscription
import fr.aquasys.daeau.materiel.itf.simSubscription.SimSubscriptionDao
import fr.aquasys.rabbitmq.util.LogUtil
import utils.CommonReadUtil.idAndUserReads
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils._

class SimSubscriptionController @Inject()(
  logUtil: LogUtil,
  simSubscriptionDao: SimSubscriptionDao
){

  def createSimSubscription(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[(String, SimSubscription)](SimSubscription.inputRead).fold(
      error => getJsonError(logUtil, error.toString()),
      read => {
        // The String half of the validated pair is dropped; only the SimSubscription reaches
        // create.
        val (_, simSubscription: SimSubscription) = read
        val resultCreate = simSubscriptionDao.create(simSubscription)
        Json.obj("update" -> 0, "insert" -> resultCreate, "delete" -> 0).toString()
      }
    )
  }

  def closeLastSimSubscription(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[(String, Int)](idAndUserReads).fold(
      error => getJsonError(logUtil, error.toString()),
      read => {
        // Only the Int half of the idAndUserReads pair is used, as the SIM id passed to
        // closeLastSubscription.
        val (_, idSim: Int) = read
        val resultClose = simSubscriptionDao.closeLastSubscription(idSim)
        Json.obj("update" -> resultClose, "insert" -> 0, "delete" -> 0).toString()
      }
    )
  }

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int,Int)](SimSubscription.read).fold(
      error => getJsonError(logUtil, error.toString()),
      read => {
        // The pair binds SIM id first, then subscription id, the same order delete takes them in.
        val (idSim: Int, idSubscription: Int) = read
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> simSubscriptionDao.delete(idSim, idSubscription)).toString()
      }
    )
  }

  def getAllSubscriptionLastSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // No validation happens here; the message is ignored and the DAO's last-situation list is
    // serialized as returned.
    Json.toJson(simSubscriptionDao.getAllLastSituation).toString()
  }

  def getAllSimBySubscription(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The id parsed by idRead goes straight to getAllSimBySubscription; a message idRead rejects
    // ends in getJsonError.
    message.validate[Int](SimSubscription.idRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id =>
        Json.toJson(simSubscriptionDao.getAllSimBySubscription(id)).toString()
    )
  }

  def getAllSubscriptionBySim(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Same idRead parsing as above, with the id passed to getAllSubscriptionBySim.
    message.validate[Int](SimSubscription.idRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id =>
        Json.toJson(simSubscriptionDao.getAllSubscriptionBySim(id)).toString()
    )
  }
}
