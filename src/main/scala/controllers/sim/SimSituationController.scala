/*
 * Answers sim situation requests: each handler validates the incoming JSON message with a reader,
 * calls the situation DAO, and returns the outcome as a JSON string. Validation failures go
 * through getJsonError, and lookups by id return a 404-coded error when nothing matches. Create,
 * update and delete reply with an object of update, insert and delete counts. Update and delete
 * first fetch the situation, so a missing id never reaches the write call. Listing every latest
 * situation first loads the user, because the admin flag decides which DAO query runs.
 */
package controllers.sim

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.SimSituationInput
import fr.aquasys.daeau.materiel.domain.Input.SimSituationInput._
import fr.aquasys.daeau.materiel.domain.model.sim.SimSituation
import fr.aquasys.daeau.materiel.domain.model.sim.SimSituation._
import fr.aquasys.daeau.materiel.domain.rpc.UserInput
import fr.aquasys.daeau.materiel.itf.sim.SimSituationDao
import fr.aquasys.daeau.materiel.rpc.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil._
import utils.MaterielUtils._

class SimSituationController @Inject() (logUtil: LogUtil, simSituationDao: SimSituationDao, userDao: UserDao) {
  def getSimSituations(message: JsValue,
                       headers: Map[String, Any], module: String, user: String): String = {
    message.validate(simRead).fold(
      error => getJsonError(logUtil,error.toString),
      idSim => Json.toJson(simSituationDao.getSimSituations(idSim)).toString
    )
  }

  def getSimSituation(message: JsValue,
                      headers: Map[String, Any], module: String, user: String): String = {
    message.validate(simSituationRead).fold(
      error => getJsonError(logUtil,error.toString),
      idSimSituation => simSituationDao.getSimSituation(idSimSituation) match {
        case Some(simSituation) => Json.toJson(simSituation).toString
        case None => getJsonError(logUtil,"Sim situation not found", 404)
      }
    )
  }

  def getSimSituationByEvent(message : JsValue,
                             headers: Map[String, Any], module: String, user: String) : String = {
    message.validate(eventReads).fold(
      error => getJsonError(logUtil, error.toString),
      eventTuple => Json.toJson(simSituationDao.getSituationsByEvent(eventTuple._1, eventTuple._2, eventTuple._3)).toString
    )
  }

  def getLastSimSituation(message: JsValue,
                          headers: Map[String, Any], module: String, user: String): String = {

    message.validate(simSituationTypeRead).fold(
      error => getJsonError(logUtil,error.toString),
      simSituationCriteria => Json.toJson(simSituationDao.getLastSimSituation(simSituationCriteria._1, simSituationCriteria._2)).toString
    )
  }

  def getLastSimSituationBySim(message: JsValue,
                               headers: Map[String, Any], module: String, user: String): String = {
    message.validate(simIdRead).fold(
      error => getJsonError(logUtil,error.toString),
      idSim => Json.toJson(simSituationDao.getLastSimSituation(idSim)).toString
    )
  }

  def getAllSimLastSituation(message: JsValue,
                             headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userReads).fold(
      error => {
        logUtil.error(s"Error validate entry for get all sim situations : ${error.toString}")
        // Unlike the other handlers, this one builds the error body itself with a fixed 400 code
        // and logs at error level.
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput: UserInput = userDao.getUser(userLogin)
        if (userInput.error.isDefined) {
          logUtil.info(s"Error on get all sim situations after return error on get user with login : $userLogin")
          // A failed user lookup answers with an empty array rather than an error, so the caller
          // sees the same reply as a user with no situations.
          Json.toJson(Seq.empty[SimSituation]).toString()
        } else {
          userInput.isAdmin match {
            // Only the exact string "1" counts as admin; None or any other value falls through to
            // the restricted query.
            case Some("1") => logUtil.info(s"Get all sim situations for admin user with login : $userLogin")
              Json.toJson(simSituationDao.getAllLastSituation()).toString()
            case _ =>
              logUtil.info(s"Get all sims for user with login : $userLogin with contributor code : ${userInput.contributorCode}")
              // A user without a contributor code is sent as -1.
              Json.toJson(simSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1), userLogin)).toString()
          }
        }
      }
    )
  }

  def createSimSituation(message: JsValue,
                         headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SimSituationInput](simSituationInputFormat).fold(
      error => getJsonError(logUtil,error.toString),
      simSituationInput => {
        val (id, result) = simSituationDao.create(simSituationInput, user)
        // The DAO returns the new id with its insert result; update and delete are fixed at 0.
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }
    )
  }

  def updateSimSituation(message: JsValue,
                         headers: Map[String, Any], module: String, user: String): String = {
    message.validate(simSituationInputRead).fold(
      error => getJsonError(logUtil,error.toString, 400),
      simSituationP => simSituationDao.getSimSituation(simSituationP._1) match {
          case Some(_) =>
            val simSituation = toSimSituation(simSituationP._1, simSituationP._2)
            val result = simSituationDao.update(simSituation, user)
            logUtil.info(s"Update situation sim : ${Json.toJson(simSituation).toString()}")
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString
          case None => getJsonError(logUtil,"Sim situation not found", 404)
        }
    )
  }

  def deleteSimSituation(message: JsValue,
                         headers: Map[String, Any], module: String, user: String): String = {
    message.validate(simSituationRead).fold(
      error => getJsonError(logUtil,error.toString),
      id => simSituationDao.getSimSituation(id) match {
        case Some(simSituation) =>
          // The situation already fetched is passed along with its id so the DAO can delete the
          // situations linked to it.
          val result = simSituationDao.deleteWithLinkedSimSituation(id, simSituation)

          Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString
        case None => getJsonError(logUtil,"Sim situation not found", 404)
      }
    )
  }
}
