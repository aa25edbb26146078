package controllers.sensor

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.sensor.SensorSituation
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils
import fr.aquasys.daeau.materiel.itf.sensor.assignment._
import fr.aquasys.rabbitmq.util.LogUtil

/**
 * Serves sensor assignment lookups for each station kind. Every handler takes the raw message and
 * returns its reply as a JSON string. Failures are also returned as a JSON error string, not
 * thrown.
 */
class SensorAssignmentController @Inject() (
                                              logUtil: LogUtil,
                                              sensorHydrometryAssignmentDao: SensorHydrometryAssignmentDao,
                                              sensorPiezometerAssignmentDao: SensorPiezometerAssignmentDao,
                                              sensorPluviometerAssignmentDao: SensorPluviometerAssignmentDao,
                                              sensorQualitometerAssignmentDao: SensorQualitometerAssignmentDao,
                                              sensorInstallationAssignmentDao: SensorInstallationAssignmentDao
                                           ){

  /*****************/
  /*  Hydrometrie  */
  /*****************/

  def getSensorAssignmentHydrometries (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    // Returns every hydrometry assignment with no filter, so the reply grows with the stored data.
    Json.toJson(sensorHydrometryAssignmentDao.getAll).toString

  /**
   * Looks up the single hydrometry assignment kept for one sensor id.
   */
  def getSensorAssignmentHydrometry (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    // A message that does not validate as a sensor id gets a JSON error with no explicit status.
    // The not-found case below passes 404 instead.
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => sensorHydrometryAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        // A missing assignment is reported as 404, with the sensor id in the text.
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor hydrometry assignment for sensor with id "+ id, 404)
      }
    )

  /**
   * Lists the hydrometry assignments of one sensor. There is no not-found branch, so whatever the
   * DAO returns is serialized as is, and a sensor without assignments is never answered with an
   * error.
   */
  def getHydrometrySensorAssignments(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorId => Json.toJson(sensorHydrometryAssignmentDao.getHydrometryAssignements(sensorId)).toString
    )

  def getHydrometrySensorAssignment(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    // sensorAssignmentRead yields a pair, read below as sensor id first and station id second.
    // Keep that order, or the lookup targets a different pair.
    message.validate(SensorSituation.sensorAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorIds => {
        val sensorId = sensorIds._1
        val stationId = sensorIds._2

        // A result needs both ids to match. A miss gives a 404 naming both ids.
        sensorHydrometryAssignmentDao.getHydrometryAssignement(sensorId, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor hydrometry assignment for sensor with " +
            "id " + sensorId + " and station with id " + stationId, 404)
        }
      }
    )

  /******************/
  /*  Piezometrie  */
  /*****************/

  def getSensorAssignmentPiezometers (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    // The piezometer, pluviometer, qualitometer and installation sections repeat the hydrometry
    // handlers with their own DAO. Keep their validation, lookups and error replies aligned when
    // changing one of them.
    Json.toJson(sensorPiezometerAssignmentDao.getAll).toString

  def getSensorAssignmentPiezometer (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => sensorPiezometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor piezometer assignment for sensor with id "+ id, 404)
      }
    )

  def getPiezometerSensorAssignments(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorId => Json.toJson(sensorPiezometerAssignmentDao.getPiezometerAssignements(sensorId)).toString
    )

  def getPiezometerSensorAssignment(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    // Same pair order as the hydrometry variant: sensor id, then station id.
    message.validate(SensorSituation.sensorAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorIds => {
        val sensorId = sensorIds._1
        val stationId = sensorIds._2

        sensorPiezometerAssignmentDao.getPiezometerAssignement(sensorId, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor piezometer assignment for sensor with " +
            "id " + sensorId + " and station with id " + stationId, 404)
        }
      }
    )

  /******************/
  /*  Pluviometrie  */
  /*****************/

  def getSensorAssignmentPluviometers (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    Json.toJson(sensorPluviometerAssignmentDao.getAll).toString

  def getSensorAssignmentPluviometer (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => sensorPluviometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor pluviometer assignment for sensor with id "+ id, 404)
      }
    )

  def getPluviometerSensorAssignments(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorId =>  Json.toJson(sensorPluviometerAssignmentDao.getPluviometerAssignements(sensorId)).toString
    )

  def getPluviometerSensorAssignment(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    // Same pair order as the hydrometry variant: sensor id, then station id.
    message.validate(SensorSituation.sensorAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorIds => {
        val sensorId = sensorIds._1
        val stationId = sensorIds._2

        sensorPluviometerAssignmentDao.getPluviometerAssignement(sensorId, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor pluviometer assignment for sensor with " +
            "id " + sensorId + " and station with id " + stationId, 404)
        }
      }
    )

  /******************/
  /*  Qualitometrie  */
  /*****************/

  def getSensorAssignmentQualitometers (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    Json.toJson(sensorQualitometerAssignmentDao.getAll).toString

  def getSensorAssignmentQualitometer (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => sensorQualitometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor qualitometer assignment for sensor with id "+ id, 404)
      }
    )

  def getQualitometerSensorAssignments(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorId => Json.toJson(sensorQualitometerAssignmentDao.getQualitometerAssignements(sensorId)).toString
    )

  def getQualitometerSensorAssignment(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    // Same pair order as the hydrometry variant: sensor id, then station id.
    message.validate(SensorSituation.sensorAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorIds => {
        val sensorId = sensorIds._1
        val stationId = sensorIds._2

        sensorQualitometerAssignmentDao.getQualitometerAssignement(sensorId, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor qualitometer assignment for sensor with " +
            "id " + sensorId + " and station with id " + stationId, 404)
        }
      }
    )

  /*******************/
  /*  Installations  */
  /*****************/

  def getSensorAssignmentInstallations (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    Json.toJson(sensorInstallationAssignmentDao.getAll).toString

  def getSensorAssignmentInstallation (message: JsValue, headers: Map[String, Any], module: String, user : String) : String =
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => sensorInstallationAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor installation assignment for sensor with id "+ id, 404)
      }
    )

  def getInstallationSensorAssignments(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    // As with the other list handlers, a sensor without installation assignments is not reported
    // as an error.
    message.validate(SensorSituation.sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorId => Json.toJson(sensorInstallationAssignmentDao.getInstallationAssignements(sensorId)).toString
    )

  def getInstallationSensorAssignment(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    // Same pair order as the hydrometry variant: sensor id, then station id.
    message.validate(SensorSituation.sensorAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      sensorIds => {
        val sensorId = sensorIds._1
        val stationId = sensorIds._2

        sensorInstallationAssignmentDao.getInstallationAssignement(sensorId, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor installation assignment for sensor with " +
            "id " + sensorId + " and station with id " + stationId, 404)
        }
      }
    )
}
