/*
 * Answers message-driven requests about power supply situations: each method checks the incoming
 * JSON against a Reads, calls PowerSupplySituationDao, and returns the result serialized as a JSON
 * string. Most validation failures go through getJsonError. The Reads not imported from
 * CommonReadUtil come from the PowerSupplySituation companion imported inside the class. Only
 * getAllPowerSupplyLastSituation also queries UserDao, to choose between every last situation and
 * only the authorized ones.
 */
package controllers.powerSupply

import fr.aquasys.daeau.materiel.domain.Input.PowerSupplySituationInput
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.daeau.materiel.itf.powerSupply.PowerSupplySituationDao
import fr.aquasys.daeau.materiel.rpc.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.libs.json.Json.toJson
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil.{eventReads, userReads}
import utils.MaterielUtils.getJsonError

/**
 * Every public method takes the same four parameters, but only the last, the user, is read, by
 * create and update, which pass it to the DAO.
 */
class PowerSupplySituationController @Inject()(logUtil: LogUtil,
                                               powerSupplySituationDao: PowerSupplySituationDao,
                                               userDao: UserDao) {
  import PowerSupplySituation._

  def getPowerSupplySituations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(powerSupplyRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idPowerSupply =>
        toJson(powerSupplySituationDao.getPowerSupplySituations(idPowerSupply)).toString()
    )
  }

  def getPowerSupplySituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(powerSupplySituationRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idPowerSupplySituation => {
        powerSupplySituationDao.getPowerSupplySituation(idPowerSupplySituation) match {
          case Some(powerSupplySituation) => toJson(powerSupplySituation).toString()
          // A missing single situation becomes a 404 error, whereas the list queries above and
          // below return whatever the DAO gives, possibly an empty array.
          case None => getJsonError(logUtil, "PowerSupply situation not found", 404)
        }
      }
    )
  }

  def getPowerSupplySituationByEvent(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(eventReads).fold(
      error => getJsonError(logUtil, error.toString()),
      {
        // eventReads yields a triple, so the pattern-matching function literal splits it into the
        // three arguments of getSituationsByEvent.
        case (eventId, stationType, stationId) =>
          toJson(powerSupplySituationDao.getSituationsByEvent(eventId, stationType, stationId)).toString()
      }
    )
  }

  def getLastPowerSupplySituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(powerSupplySituationTypeRead).fold(
      error => getJsonError(logUtil, error.toString()),
      param => toJson(powerSupplySituationDao.getLastPowerSupplySituation(param._1, param._2)).toString()
    )
  }

  def getLastPowerSupplySituationByPowerSupply(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(powerSupplyIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      param => toJson(powerSupplySituationDao.getLastPowerSupplySituation(param)).toString()
    )
  }

  /**
    * Récupération de la dernière situation des alimentations d'un utilisateur
    * @param message JSON contenant le login de l'utilisateur
    * @return Une liste de situations
    */
  def getAllPowerSupplyLastSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userReads).fold(
      error => {
        // Unlike the other methods, a validation error here is logged directly and answered as
        // {"error":400}, not via getJsonError.
        logUtil.error("Error validate entry for get all power supply situations : " + error.toString())
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        // If the user lookup reports an error, the caller gets an empty array instead of an error
        // response.
        if(userInput.error.isDefined) {
          logUtil.info("Error on get all power supply situations after return error on get user with login : " + userLogin)
          Json.toJson(Seq.empty[PowerSupplySituation]).toString()
        } else {
          userInput.isAdmin match {
            // Only an isAdmin of exactly Some("1") sees every situation; None or any other string
            // takes the restricted branch.
            case Some("1") =>
              logUtil.info("Get all power supply situations for admin user with login : " + userLogin)
              toJson(powerSupplySituationDao.getAllLastSituation()).toString()
            case _ =>
              logUtil.info("Get all power supplys for user with login : " + userLogin +
                " with contributor code : " + userInput.contributorCode)
              // A user without a contributor code is queried with -1.0 as the code, together with
              // their login.
              toJson(
                powerSupplySituationDao.getAllAuthorizeLastSituation(
                  userInput.contributorCode.getOrElse(-1.0), userLogin)).toString()
          }
        }
      }
    )
  }

  def createPowerSupplySituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[PowerSupplySituationInput].fold(
      error => getJsonError(logUtil, error.toString()),
      powerSupplySituationInput => {
        // The DAO returns the new id and a result that the response reports as the insert count;
        // update and delete are fixed at 0.
        val (id, result) = powerSupplySituationDao.create(powerSupplySituationInput, user)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }
    )
  }

  def updatePowerSupplySituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(powerSupplySituationInputRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      powerSupplySituationParam => {
        val idP = powerSupplySituationParam._1
        // The existence check comes first, so an unknown id yields a 404 and update is never
        // called for it.
        powerSupplySituationDao.getPowerSupplySituation(idP) match {
          case Some(_) =>
            val powerSupplySituationP = powerSupplySituationParam._2
            // The stored model is built from the id in the message and the input fields, not from
            // the row just read.
            val powerSupplySituation = toPowerSupplySituation(idP, powerSupplySituationP)

            val result = powerSupplySituationDao.update(powerSupplySituation, user)
            logUtil.info("Update situation powerSupply : " + toJson(powerSupplySituation).toString())
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          case _ => getJsonError(logUtil, "PowerSupply situation not found", 404)
        }
      }
    )
  }

  def deletePowerSupplySituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(powerSupplySituationRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id => {
        // Delete runs without an existence check, and its result is reported as the delete count.
        val result = powerSupplySituationDao.delete(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
  }
}
