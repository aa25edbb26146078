package controllers.telecom

import javax.inject.Inject

import fr.aquasys.daeau.materiel.itf.telecom.TelecomSituationDao
import fr.aquasys.daeau.materiel.rpc.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil._
import utils.MaterielUtils._
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomSituation._
import fr.aquasys.daeau.materiel.domain.Input.TelecomSituationInput
import fr.aquasys.daeau.materiel.domain.Input.TelecomSituationInput._
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomSituation

class TelecomSituationController @Inject()(logUtil: LogUtil, telecomSituationDao: TelecomSituationDao,
                                           userDao: UserDao) {

  /**
   * Get all situations on one precise telecom
   * @param message entry
   * @param headers header of entry
   * @param module application's name
   * @param user user's name
   * @return a list of TelecomSituation
   */
  def getTelecomSituations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(telecomRead).fold(
      error => getJsonError(logUtil, error.toString),
      idTelecom => Json.toJson(telecomSituationDao.getTelecomSituations(idTelecom)).toString()
    )
  }

  /**
   * Get a telecom situation from his id
   * @param message entry
   * @param headers header of the entry
   * @param module application's name
   * @param user user's name
   * @return a Telecom situation
   */
  def getTelecomSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(telecomSituationRead).fold(
      error => getJsonError(logUtil, error.toString),
      idTelecomSituation => telecomSituationDao.getTelecomSituation(idTelecomSituation) match {
        case Some(telecomSituation) =>
          Json.toJson(telecomSituation).toString()
        case None => getJsonError(logUtil, "Telecom situation not found", 404)
      }
    )
  }

  /**
   * Get all telecom situations of an event within a precise station (define by his type and his id)
   * @param message : entry
   * @param headers : entry's header
   * @param module : application's name
   * @param user : user's name
   * @return : a list of telecom situation within a station and event
   */
  def getTelecomSituationByEvent(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(eventReads).fold(
      error => getJsonError(logUtil, error.toString),
      input => {
        val (eventId, stationType, stationId) = input
        Json.toJson(telecomSituationDao.getSituationsByEvent(eventId, stationType, stationId)).toString()
      }
    )
  }

  /**
   * Get the last situations on a precise site (code and type)
   * @param message : rpc's entry
   * @param headers : entry's header
   * @param module : application's name
   * @param user : user's name
   * @return : a list of the last situations on the site
   */
  def getLastTelecomSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(telecomSituationTypeRead).fold(
      error => getJsonError(logUtil, error.toString),
      input => {
        val (codeSite, typeSite) = input
        Json.toJson(telecomSituationDao.getLastTelecomSituation(codeSite, typeSite)).toString()
      }
    )
  }

  /**
   * Get the last situation of one telecom
   * @param message : rpc's entry
   * @param headers : entry's header
   * @param module : application's name
   * @param user : user's name
   * @return : the last situation of the telecom, if any
   */
  def getLastTelecomSituationByTelecom(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      param => Json.toJson(telecomSituationDao.getLastTelecomSituation(param)).toString()
    )
  }
  /**
    * Get list of all last event in situation telecom
    * @param message get user body
    * @param headers entry's header
    * @param module query application
    * @param user current user
    * @return liste of situation telecom
    */
  def getAllTelecomLastSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userReads).fold(
      error => {
        logUtil.error("Error validate entry for get all telecom situations : " + error.toString())
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        userInput.error match {
          case Some(_) =>
            logUtil.info("Error on get all telecom situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq.empty[TelecomSituation]).toString()
          case _ =>
            userInput.isAdmin match {
              case Some("1") =>
                logUtil.info("Get all telecom situations for admin user with login : " + userLogin)
                Json.toJson(telecomSituationDao.getAllLastSituation()).toString()
              case _ =>
                logUtil.info("Get all telecoms for user with login : " + userLogin
                  + " with contributor code : " + userInput.contributorCode)
                Json.toJson(telecomSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1),
                  userLogin)).toString()
            }
        }
      }
    )
  }

  /**
   * Create a telecom situation
   * @param message : entry for the RabbitMQ
   * @param headers : entry's header
   * @param module : application's name
   * @param user : user's name
   * @return : json with number of line added with this request
   */
  def createTelecomSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[TelecomSituationInput](telecomSituationInputFormat).fold(
      error => getJsonError(logUtil, error.toString),
      telecomSituationInput => {
        val (id, result) = telecomSituationDao.create(telecomSituationInput, user)
        Json.obj(
          "update" -> 0,
          "insert" -> result,
          "delete" -> 0,
          "id" -> id
        ).toString()
      }
    )
  }

  /**
   * Update a telecom situation
   * @param message : rpc's entry
   * @param headers : entry's header
   * @param module : application's name
   * @param user : user's name
   * @return : json with number of line updated with this request
   */
  def updateTelecomSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(telecomSituationInputRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      input => input match {
        case (idP, telecomSituationP) =>
          telecomSituationDao.getTelecomSituation(idP) match {
            case Some(_) =>
              val telecomSituation = toTelecomSituation(idP, telecomSituationP)
              val result = telecomSituationDao.update(telecomSituation, user)
              logUtil.info("Update situation telecom : " + Json.toJson(telecomSituation).toString())
              Json.obj(
                "update" -> result,
                "insert" -> 0,
                "delete" -> 0
              ).toString()
            case None => getJsonError(logUtil, "Telecom situation not found", 404)
          }
      }
    )
  }

  /**
   * Delete a telecom situation
   * @param message : rpc's entry
   * @param headers : entry's header
   * @param module : application's name
   * @param user : user's name
   * @return : json with number of line deleted with this request
   */
  def deleteTelecomSituation (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(telecomSituationRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => {
        val result = telecomSituationDao.delete(id)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString()
      }
    )
  }
}
