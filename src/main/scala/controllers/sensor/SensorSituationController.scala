/*
 * Handles sensor-situation requests that arrive as JSON messages and answers each with a JSON
 * string. Each public method first validates the message with a reader from the imported
 * utilities, then reads or writes through SensorSituationDao. Validation failures become an error
 * string through getJsonError, except in getAllSensorLastSituation, which logs and builds its own
 * error body. Write methods reply with an update/insert/delete object rather than the entity. The
 * methods share no mutable state, so they can be called in any order, and the user argument is
 * passed to create and update as the acting login.
 */
package controllers.sensor

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.SensorSituationInput
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorSituation
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorSituation._
import fr.aquasys.daeau.materiel.domain.rpc.UserInput
import fr.aquasys.daeau.materiel.itf.sensor.SensorSituationDao
import fr.aquasys.daeau.materiel.rpc.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil._
import utils.MaterielUtils._

class SensorSituationController  @Inject() (logUtil: LogUtil,
                                            sensorSituationDao: SensorSituationDao,
                                            userDao: UserDao){
  def getSensorSituations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The message must decode to a sensor id through sensorRead, and whatever sequence the DAO
    // returns for it is serialized without a not-found check.
    message.validate[Int](sensorRead).fold(
      error => getJsonError(logUtil, error.toString),
      idSensor => Json.toJson(sensorSituationDao.getSensorSituations(idSensor)).toString()
    )
  }

  def getSensorSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](sensorSituationRead).fold(
      error => getJsonError(logUtil, error.toString),
      idSensorSituation => {
        // A missing situation answers with a 404 error through getJsonError instead of a JSON
        // null.
        sensorSituationDao.getSensorSituation(idSensorSituation) match {
          case Some(sensorSituation) => Json.toJson(sensorSituation).toString()
          case None => getJsonError(logUtil, "Sensor situation not found", 404)
        }
      }
    )
  }

  def getSensorSituationByEvent(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // eventReads yields three ints that are passed positionally to getSituationsByEvent, so their
    // order in the tuple must match the DAO's parameter order.
    message.validate[(Int, Int, Int)](eventReads).fold(
      error => getJsonError(logUtil, error.toString),
      event => {
        Json.toJson(sensorSituationDao.getSituationsByEvent(event._1, event._2, event._3)).toString()
      }
    )
  }

  def getLastSensorSituationBySensor(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      param => Json.toJson(sensorSituationDao.getLastSensorSituation(param)).toString()
    )
  }

  def getLastSensorSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The pair from sensorSituationTypeRead goes to the two-argument getLastSensorSituation, while
    // getLastSensorSituationBySensor uses the one-argument form with a single sensor id.
    message.validate[(Int, Int)](sensorSituationTypeRead).fold(
      error => getJsonError(logUtil, error.toString),
      param => Json.toJson(sensorSituationDao.getLastSensorSituation(param._1, param._2)).toString()
    )
  }

  def getAllSensorLastSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](userReads).fold(
      error => {
        logUtil.error("Error validate entry for get all sensor situations : " + error.toString)
        // Here the error body is built by hand as a bare {"error":400} rather than through
        // getJsonError.
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput: UserInput = userDao.getUser(userLogin)
        // A failed user lookup is logged at info level and answered with an empty JSON array, so
        // callers see the same reply as for a user with no visible situations.
        userInput.error match {
          case Some(_) =>
            logUtil.info("Error on get all sensor situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq.empty[SensorSituation]).toString()
          case _ =>
            // Only users whose isAdmin contains "1" get every sensor's last situation; everyone
            // else is filtered by contributor code and login.
            if (userInput.isAdmin.contains("1")) {
              logUtil.info("Get all sensor situations for admin user with login : " + userLogin)
              Json.toJson(sensorSituationDao.getAllLastSituation()).toString()
            } else {
              logUtil.info("Get all sensors for user with login : " + userLogin + " with contributor code : " +
                userInput.contributorCode)
              // A user without a contributor code is sent as -1.0.
              Json.toJson(sensorSituationDao.getAllAuthorizeLastSituation(
                userInput.contributorCode.getOrElse(-1.0), userLogin)).toString()
            }
        }
      }
    )
  }

  def createSensorSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SensorSituationInput].fold(
      error => getJsonError(logUtil, error.toString),
      sensorSituationInput => {
        // The DAO returns the new id together with its insert result, and both go into the reply
        // with update and delete fixed at 0.
        val (id, result) = sensorSituationDao.create(sensorSituationInput, user)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }
    )
  }

  def updateSensorSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, SensorSituationInput)](sensorSituationInputRead).fold(
      error => getJsonError(logUtil, error.toString, 400),
      sensorSituationParam => {
        val (idP, sensorSituationP) = sensorSituationParam
        // The existence check makes an unknown id answer 404 instead of an update count; otherwise
        // toSensorSituation joins idP with the validated input.
        sensorSituationDao.getSensorSituation(idP) match {
          case Some(_) =>
            val sensorSituation = toSensorSituation(idP, sensorSituationP)
            val result = sensorSituationDao.update(sensorSituation, user)
            // This is logged whatever result holds, since the update's return value is not
            // inspected before logging.
            logUtil.info("Update situation sensor : " + Json.toJson(sensorSituation).toString())
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          case None => getJsonError(logUtil, "Sensor situation not found", 404)
        }
      }
    )
  }

  def deleteSensorSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](sensorSituationRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => {
        // Unlike update, delete runs without an existence check, and the DAO's result is returned
        // under "delete".
        val result = sensorSituationDao.delete(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
  }
}
