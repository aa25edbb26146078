/*
 * Handlers that take a JSON message, read it with a Play JSON Reads, call CentralSituationDao and
 * return the reply as a JSON string. Each method folds the validation result. A failed read
 * becomes an error JSON, mostly through MaterielUtils.getJsonError. A successful read runs the DAO
 * call. Create, update and delete reply with an object of update, insert and delete counts. The
 * user argument is passed to the DAO as the author of creates and updates, and the all-centrals
 * listing also looks the login up through UserDao to choose which rows it may return.
 */
package controllers.central

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.CentralSituationInput
import fr.aquasys.daeau.materiel.domain.model.central.CentralSituation
import fr.aquasys.daeau.materiel.itf.central.CentralSituationDao
import fr.aquasys.daeau.materiel.rpc.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

/**
 * Holds no state of its own beyond the injected collaborators, so each handler can be called on
 * its own in any order.
 */
class CentralSituationController @Inject()(logUtil: LogUtil, centralSituationDao: CentralSituationDao,
                                           userDao: UserDao) {

  def getCentralSituations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
      // The message is read as a central id, and the reply is the JSON array of that central's
      // situations.
      message.validate[Int](CentralSituation.centralRead)
      .fold(
        errors => MaterielUtils.getJsonError(logUtil, errors.toString()),

        idCentral => Json.toJson(centralSituationDao.getCentralSituations(idCentral)).toString()
      )
  }

  def getCentralSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Here the id is read with centralSituationRead, so it names one situation rather than a
    // central.
    message.validate[Int](CentralSituation.centralSituationRead)
      .fold(
        errors => MaterielUtils.getJsonError(logUtil, errors.toString()),

        idCentralSituation =>
          centralSituationDao.getCentralSituation(idCentralSituation) match {
            case Some(centralSituation) =>
              Json.toJson(centralSituation).toString()
            // An unknown id gives a 404 error JSON instead of an empty body.
            case None =>
              MaterielUtils.getJsonError(logUtil, "Central situation not found", 404)
          }
      )
  }

  def getCentralSituationByEvent(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The three integers produced by eventReads are forwarded in the same order to
    // getSituationsByEvent.
    message.validate[(Int, Int, Int)](CommonReadUtil.eventReads)
      .fold(
        errors => MaterielUtils.getJsonError(logUtil, errors.toString()),

        event =>
          Json.toJson(centralSituationDao.getSituationsByEvent(event._1, event._2, event._3)).toString
      )
  }

  def getLastCentralSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)](CentralSituation.centralSituationTypeRead)
      .fold(
        errors => MaterielUtils.getJsonError(logUtil, errors.toString()),

        typeSite => {
          // Uses the two-argument getLastCentralSituation, fed from the pair read by
          // centralSituationTypeRead.
          Json.toJson(centralSituationDao.getLastCentralSituation(typeSite._1, typeSite._2)).toString
        }
      )
  }

  def getLastCentralSituationByCentral(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](CentralSituation.centralIdRead)
      .fold(
        errors => MaterielUtils.getJsonError(logUtil, errors.toString()),

        param => {
          // Uses the one-argument getLastCentralSituation, taking only the central id.
          Json.toJson(centralSituationDao.getLastCentralSituation(param)).toString
        }
      )
  }

  def getAllCentralLastSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
      // The message is read as the login of the requesting user.
      message.validate[String](CommonReadUtil.userReads)
      .fold(
        errors => {
          /**
            * If there is invalid data, then a json with the parameter 'error' and the error number is returned
            */
          logUtil.error("Error validate entry for get all central situations : " + errors.toString())
          // Unlike the other handlers, a bad message here yields only the object {"error": 400},
          // built without getJsonError.
          Json.obj("error" -> 400).toString
        },
        userLogin => {
          userDao.getUser(userLogin) match {
            // A failed user lookup is reported through the error field. The caller then gets an
            // empty array rather than an error, so it simply sees no situations.
            case error if error.error.isDefined => {
              logUtil.info("Error on get all central situations after return error on get user with login : " + userLogin)
              Json.toJson(Seq.empty[CentralSituation]).toString()
            }
            case userInput => {
              userInput.isAdmin match {
                // Only the exact string "1" counts as admin. Any other value, including None,
                // takes the restricted path.
                case Some("1") => {
                  logUtil.info("Get all central situations for admin user with login : " + userLogin)
                  Json.toJson(centralSituationDao.getAllLastSituation).toString()
                }
                case _ => {
                  logUtil.info("Get all centrals for user with login : " + userLogin + " with contributor code : " + userInput.contributorCode)
                  // With no contributor code, -1.0 is passed in its place, together with the
                  // login.
                  Json.toJson(centralSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1.0), userLogin)).toString()
                }
              }

            }
          }
        }
      )
  }

  def createCentralSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[CentralSituationInput](CentralSituationInput.centralSituationInputFormat)
      .fold(
        errors =>
          MaterielUtils.getJsonError(logUtil, errors.toString()),

        centralSituationInput => {
          // create returns a pair: the first element is the new id and the second is the insert
          // count.
          val result = centralSituationDao.create(centralSituationInput, user)
          Json.obj("update" -> 0, "insert" -> result._2, "delete" -> 0, "id" -> result._1).toString()
        }
      )
  }

  def updateCentralSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, CentralSituationInput)](CentralSituation.centralSituationInputRead)
      .fold(
        errors => MaterielUtils.getJsonError(logUtil, errors.toString(), 400),

        centralSituationIntput => {
          // The lookup only decides between a 404 and an update. The stored row itself is not
          // reused, and the record is rebuilt from the input.
          centralSituationDao.getCentralSituation(centralSituationIntput._1) match {
            case None =>
              MaterielUtils.getJsonError(logUtil, "Central situation not found", 404)
            case Some(centralSituation) =>
              // Combines the id read from the message with the input fields into the full
              // situation to save.
              val centralInput = CentralSituation.toCentralSituation(centralSituationIntput._1, centralSituationIntput._2)
              val result = centralSituationDao.update(centralInput, user)
              logUtil.info("Update situation central : " + Json.toJson(centralInput).toString())
              Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          }
        }
      )
  }

  def deleteCentralSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Reads the same situation id as getCentralSituation does.
    message.validate[Int](CentralSituation.centralSituationRead)
      .fold(
        errors =>
          MaterielUtils.getJsonError(logUtil, errors.toString()),

        idCentral => {
          // The DAO result is reported as the delete count.
          val result = centralSituationDao.delete(idCentral)
            Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
        }
      )
  }

}
