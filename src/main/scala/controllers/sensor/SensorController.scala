/*
 * Handles JSON messages about sensors and sensor types. Each handler validates the incoming
 * JsValue with a Reads, calls the sensor or type DAOs and returns a JSON string. A handler returns
 * one of three things: the serialized entity, an object with update, insert and delete counts, or
 * an object whose "error" key holds a status-like code such as 400, 404, 409 or 206. The user DAO
 * decides which sensors a listing includes, and the authorization DAO rules on single-sensor reads
 * and reference clashes.
 */
package controllers.sensor

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.SensorInput
import fr.aquasys.daeau.materiel.domain.model.MaterielType
import fr.aquasys.daeau.materiel.domain.model.sensor.{Sensor, SensorType}
import fr.aquasys.daeau.materiel.domain.output.SensorOutput
import fr.aquasys.daeau.materiel.itf.sensor.{MaterielSensorDao, SensorTypeDao}
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

class SensorController @Inject()(logUtil : LogUtil,
                                 materielSensorDao : MaterielSensorDao,
                                 sensorTypeDao: SensorTypeDao,
                                 userDao: UserDao,
                                 authorizationMaterielDao: AuthorizationMaterielDao) {

  import Sensor.sensorUserRead

  def getSensors (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The message decodes to a login and an optional equipment flag; a missing flag is treated as
    // false in both DAO calls below.
    message.validate[(String, Option[Boolean])](CommonReadUtil.getMateriel).fold(
      valid = { case (login, withEquipment) =>
        // Get all sensors
        userDao.get(login) match {
          // A user counts as admin only when isAdmin holds exactly "1"; any other value falls to
          // the contributor-filtered listing.
          case Some(user) if user.isAdmin.contains("1") =>
            logUtil.info("Get all sensors for admin user with login: " + login)
            Json.toJson(materielSensorDao.getAllSensors(withEquipment.getOrElse(false))).toString

          case Some(user) =>
            logUtil.info("Get all sensors for user with login: " + login + " with contributor code: " + user.contributorCode)
            // A user without a contributor code is passed -1 as the code, together with the login.
            Json.toJson(materielSensorDao.getAllSensors(user.contributorCode.getOrElse(-1), login, withEquipment.getOrElse(false))).toString

          // An unknown login yields an empty JSON array instead of an error code, so callers see
          // the same result as a user with no sensors.
          case None =>
            logUtil.info("Error on get all sensors, cant find user: " + login)
            Json.toJson(Seq.empty[SensorOutput]).toString
        }
      },
      invalid =
        errors => {
          logUtil.error("Error validate entry for get all sensors : " + errors.toString())
          Json.obj("error" -> 400).toString
        }
    )
  }

  def getSensor(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, String)].fold(
      valid = { case (id: Int, userLogin: String) =>
        // Get a specific sensor
        materielSensorDao.getSensor(id) match {
          case Some(sensor: SensorOutput) =>
            // The sensor's administrator and the requesting login are passed with fixed string
            // arguments to the authorization check before the sensor is serialized.
            if (authorizationMaterielDao.checkMateriel(id, sensor.administrator, userLogin, "mat_capteurs_situations", "idcapteur", "idcapteur"))
              Json.toJson(sensor).toString()
            else {
              logUtil.error("User " + userLogin + " not authorize to access sensor with id : " + id)
              // A refused access answers 404, the same code as a missing sensor below.
              Json.obj("error" -> 404).toString()
            }
          case None =>
            logUtil.error("Can't find sensor with id : " + id)
            Json.obj("error" -> 404).toString()
        }
      },
      invalid = errors => {
        logUtil.error("Error validate entry for get single sensor : " + errors)
        Json.obj("error" -> 400).toString()
      }
    )
  }

  def getTypes(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    // When the decoded flag is true, getAllSensorTypes is used; when it is false or absent,
    // getSensorTypes is used.
    message.validate(MaterielType.withEquipmentTypeRead).fold(
      valid = withEquipmentType =>
        if (withEquipmentType.getOrElse(false))
          Json.toJson(sensorTypeDao.getAllSensorTypes()).toString()
        else
          Json.toJson(sensorTypeDao.getSensorTypes).toString(),
      invalid = errors => MaterielUtils.getJsonError(logUtil, errors.toString())
    )
  }

  def getType(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[Int](MaterielType.materielTypeRead).fold(
      valid = (id: Int) =>
        sensorTypeDao.getSensorType(id) match {
          case Some(r) => Json.toJson(r).toString()
          // Here getJsonError gets an explicit 404, while the invalid branches use its default
          // code.
          case None => MaterielUtils.getJsonError(logUtil, "Can't find sensor type with id " + id, 404)
        },
      invalid = errors => MaterielUtils.getJsonError(logUtil, errors.toString())
    )
  }

  def deleteType(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(Int, String)](MaterielType.materielidUserRead).fold(
      valid = (idUser: (Int, String)) =>
         if (materielSensorDao.getSensorsWithType(idUser._1).isEmpty)
           Json.obj("delete" -> sensorTypeDao.deleteSensorType(idUser._1)).toString()
         else {
           logUtil.info("Wanted to delete a used sensor type. Closing type.")
           // A type still in use is closed instead, with the requesting login passed along.
           val r = sensorTypeDao.closeType(idUser._1, idUser._2)
           // A positive close count is reported as "error" 206, meaning closed rather than
           // deleted; a zero count gives a generic error.
           if (r > 0) Json.obj("error" -> 206).toString()
           else MaterielUtils.getJsonError(logUtil, s"Unable to close type")
         },
      invalid = errors => MaterielUtils.getJsonError(logUtil, errors.toString())
    )
  }

  def updateType(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(String, SensorType)](SensorType.inputRead).fold(
      valid = (userType: (String, SensorType)) =>
        userType._2.materielType match {
          case Some(id) =>
            sensorTypeDao.getSensorType(id) match {
              case Some(_) =>
                Json.obj("update" -> sensorTypeDao.updateSensorType(userType._2, userType._1),
                  "insert" -> 0,
                  "delete" -> 0).toString()
              case None =>
                MaterielUtils.getJsonError(logUtil, "Can't find sensor type with id " + id, 404)
            }
          case None =>
            MaterielUtils.getJsonError(logUtil, s"Can't read type id", 500)
        },
      invalid = errors => MaterielUtils.getJsonError(logUtil, errors.toString())
    )
  }

  def createType(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(String, SensorType)](SensorType.inputRead).fold(
      valid = (userType: (String, SensorType)) => {
        // The DAO returns a pair whose second element is reported as the insert count and whose
        // first element is the new id.
        val r = sensorTypeDao.createSensorType(userType._2, userType._1)
        Json.obj("update" -> 0,
          "insert" -> r._2,
          "delete" -> 0,
          "id" -> r._1).toString()
      },
      invalid = errors => MaterielUtils.getJsonError(logUtil, errors.toString())
    )
  }

  def createSensor(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(String, SensorInput)](SensorInput.sensorInputRead).fold(
      valid = { case (login: String, sensor: SensorInput) =>
        // A non-empty reference that checkReference reports with kind 3 gives 409 and nothing is
        // created. An absent or empty-string reference skips the lookup.
        if(sensor.reference.nonEmpty && sensor.reference.get != "" && authorizationMaterielDao.checkReference(sensor.reference.get, 3))
          Json.obj("error" -> 409).toString()
        else {
          // The creation time and author are set here from the server clock and the login,
          // replacing whatever the client sent.
          val sensorInput = sensor.copy(createdAt = Some(DateTime.now()), createdBy = Some(login))

          val r = materielSensorDao.createSensor(sensorInput)
          Json.obj("update" -> 0,
            "insert" -> r._2,
            "delete" -> 0,
            "id" -> r._1).toString()
        }
      },
      invalid =
        errors => {
          logUtil.error("Error validate entry for create sensor : " + errors.toString())
          Json.obj("error" -> 400).toString()
        }
    )
  }

  def updateSensor(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(Int, String, SensorInput)](Sensor.sensorInputRead).fold(
      valid = { case (idP: Int, login: String, s: SensorInput) =>
        materielSensorDao.getSensor(idP) match {
          case Some(_) =>
        // On update, the reference check runs only when isEquipment is false for this id, and the
        // sensor's own id is passed to checkReference as well. The sensor must already exist, or
        // 404 is returned below.
        if(!authorizationMaterielDao.isEquipment(fr.aquasys.utils.MaterielUtils.sensorTypeLabel, idP)
          && s.reference.nonEmpty && s.reference.get != "" && authorizationMaterielDao.checkReference(s.reference.get, 3, Some(idP)))
          Json.obj("error" -> 409).toString()
        else {
          // As on creation, createdAt and createdBy are overwritten with the current time and the
          // login on every update.
          val sensorP = s.copy(createdAt = Some(DateTime.now), createdBy = Some(login))

          // Sensor.toSensor builds the stored entity from the id in the message and the decoded
          // input.
          val sensor = Sensor.toSensor(idP, sensorP)

          val r = materielSensorDao.updateSensor(sensor)

          // The DAO result is logged as JSON and then returned under the update key.
          logUtil.info("Update sensor : " + Json.toJson(r).toString())
          Json.obj("update" -> r,
            "insert" -> 0,
            "delete" -> 0).toString()
        }
          case None =>
            MaterielUtils.getJsonError(logUtil, "Sensor not found", 404)
        }
      },
      invalid =
        errors => {
          logUtil.error("Error validate entry for update sensor : " + errors.toString())
          Json.obj("error" -> 400).toString()
        }
    )
  }

  def deleteSensor(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[Int](Sensor.sensorRead).fold(
      valid = { id: Int =>
        // The id goes straight to the DAO, and its result is reported as the delete count, which
        // may be 0 when no row matched.
        val r = materielSensorDao.deleteSensor(id)

        Json.obj("update" -> 0,
          "insert" -> 0,
          "delete" -> r).toString()
      },
      invalid =
        errors => {
          // Invalid input is logged and answered with a plain 400 object, like the other sensor
          // handlers, rather than through getJsonError.
          logUtil.error("Error validate entry for delete sensor : " + errors.toString())
          Json.obj("error" -> 400).toString()
        }
    )
  }
}
