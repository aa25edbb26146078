/*
 * Serves read-only lookups of assignments between centrals and five kinds of site: hydrometry,
 * piezometer, pluviometer, qualitometer and installation. Each kind has four handlers in one
 * shared pattern: list all assignments, look up by central id, list by site id, and look up by a
 * central and station id pair. Each handler decodes the JSON message, queries the matching DAO,
 * and returns the result as a JSON string. Bad input or a missing record is turned into an error
 * string by MaterielUtils.getJsonError, which also receives logUtil.
 */
package controllers.central

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.central.CentralSituation
import fr.aquasys.daeau.materiel.itf.central.assignment._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
 * Holds one injected DAO per site kind and no mutable state, so handlers can be called in any
 * order. Every handler has the same signature and always returns a String, whether the call
 * succeeds or fails.
 */
class CentralAssignmentController @Inject()(logUtil: LogUtil,
                                            centralHydrometryAssignmentDao: CentralHydrometryAssignmentDao,
                                            centralPiezometerAssignmentDao: CentralPiezometerAssignmentDao,
                                            centralPluviometerAssignmentDao: CentralPluviometerAssignmentDao,
                                            centralQualitometerAssignmentDao: CentralQualitometerAssignmentDao,
                                            centralInstallationAssignmentDao: CentralInstallationAssignmentDao){
  import CentralSituation._

  /**
   * Serializes the DAO's full getAll result in one call and does not decode the message.
   */
  def getCentralAssignmentHydrometries(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(centralHydrometryAssignmentDao.getAll).toString
  }

  /**
   * Looks up a single assignment by central id. The message must itself be a JSON integer, such as
   * 7; a JSON string like "7" fails validate[Int].
   */
  def getCentralAssignmentHydrometry(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // In fold, the first function handles a failed decode and the second handles the decoded
    // value. The result of whichever branch runs is the method's return value.
    message.validate[Int] fold (
      error => {
        // The JsError text becomes the error body. No status is passed here, unlike the 404 in the
        // not-found branch below.
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      id => {
        centralHydrometryAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          // For message 7 with no match, the reply is a 404 error whose text names central 7.
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central hydrometry assignment for central with id " + id, 404)
        }
      }
      )
  }

  /**
   * Lists the assignments for one site id. There is no not-found branch, so an unknown site id
   * returns the serialized DAO result instead of a 404.
   */
  def getHydrometryCentralAssignments(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      siteId => Json.toJson(centralHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString()
      )
  }

  /**
   * The message must decode as an (Int, Int) pair, which depends on an implicit Reads for that
   * tuple being in scope. The first element is the central id and the second is the station id, as
   * the error text shows.
   */
  def getHydrometryCentralAssignment(message: JsValue, headers: Map[String, Any], module: String, user: String): String ={
    message.validate[(Int, Int)] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      idParams => {
        // For example, a message decoding to (3, 12) queries central 3 with station 12. If nothing
        // matches, the reply is a 404 whose text names both ids.
        centralHydrometryAssignmentDao.getHydrometryAssignement(idParams._1, idParams._2) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central hydrometry assignment for central with id " + idParams._1+
            " and station with id " + idParams._2, 404)
        }
      }
      )
  }

  /**
   * Piezometer counterpart of getCentralAssignmentHydrometries: serializes the whole piezometer
   * assignment set.
   */
  def getCentralAssignmentPiezometers(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(centralPiezometerAssignmentDao.getAll).toString
  }

  /**
   * Same decode, lookup and 404 flow as the hydrometry id lookup, but against the piezometer DAO.
   */
  def getCentralAssignmentPiezometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      id => {
        centralPiezometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central piezometer assignment for central with id " + id, 404)
        }
      }
      )
  }

  /**
   * Lists piezometer assignments by site id. There is no 404 branch for unknown sites.
   */
  def getPiezometerCentralAssignments(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      siteId => Json.toJson(centralPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString()
      )
  }

  /**
   * Pair lookup for piezometers. The first element is the central id and the second is the station
   * id.
   */
  def getPiezometerCentralAssignment(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      idParams => {
        centralPiezometerAssignmentDao.getPiezometerAssignement(idParams._1, idParams._2) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central piezometer assignment for central with id " + idParams._1+
            " and station with id " + idParams._2, 404)
        }
      }
      )
  }

  /**
   * Serializes every pluviometer assignment without reading the message.
   */
  def getCentralAssignmentPluviometers(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(centralPluviometerAssignmentDao.getAll).toString
  }

  /**
   * Takes a bare integer central id. A decode failure and a missing record give different error
   * calls; only the missing record passes 404.
   */
  def getCentralAssignmentPluviometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      id => {
        centralPluviometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central pluviometer assignment for central with id " + id, 404)
        }
      }
      )
  }

  /**
   * Lists pluviometer assignments for a site id and returns the serialized result without a
   * not-found check.
   */
  def getPluviometerCentralAssignments(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      siteId => Json.toJson(centralPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString()
      )
  }

  /**
   * Pluviometer pair lookup. The message must decode to two integers, ordered central then
   * station.
   */
  def getPluviometerCentralAssignment(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      idParams => {
        centralPluviometerAssignmentDao.getPluviometerAssignement(idParams._1, idParams._2) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central pluviometer assignment for central with id " + idParams._1+
            " and station with id " + idParams._2, 404)
        }
      }
      )
  }

  /**
   * Serializes every qualitometer assignment.
   */
  def getCentralAssignmentQualitometers(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(centralQualitometerAssignmentDao.getAll).toString
  }

  /**
   * Qualitometer lookup by central id. If nothing matches, the reply is a 404 whose text names the
   * id.
   */
  def getCentralAssignmentQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      id => {
        centralQualitometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central qualitometer assignment for central with id " + id, 404)
        }
      }
      )
  }

  /**
   * Lists qualitometer assignments by site id, with no 404 path.
   */
  def getQualitometerCentralAssignments(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      siteId => Json.toJson(centralQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString()
      )
  }

  /**
   * Qualitometer pair lookup. A message that does not decode as a pair goes to the first fold
   * branch.
   */
  def getQualitometerCentralAssignment(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      idParams => {
        centralQualitometerAssignmentDao.getQualitometerAssignement(idParams._1, idParams._2) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central qualitometer assignment for central with id " + idParams._1+
            " and station with id " + idParams._2, 404)
        }
      }
      )
  }

  /**
   * Serializes every installation assignment.
   */
  def getCentralAssignmentInstallations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(centralInstallationAssignmentDao.getAll).toString
  }

  /**
   * Installation lookup by central id, following the same fold pattern as the other kinds.
   */
  def getCentralAssignmentInstallation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      id => {
        centralInstallationAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central installation assignment for central with id " + id, 404)
        }
      }
      )
  }

  /**
   * Lists installation assignments for a site id.
   */
  def getInstallationCentralAssignments(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      siteId => Json.toJson(centralInstallationAssignmentDao.getInstallationAssignements(siteId)).toString()
      )
  }

  /**
   * Installation pair lookup. The error text reports the first element as the central id and the
   * second as the station id.
   */
  def getInstallationCentralAssignment(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)] fold (
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      idParams => {
        centralInstallationAssignmentDao.getInstallationAssignement(idParams._1, idParams._2) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find central installation assignment for central with id " + idParams._1+
            " and station with id " + idParams._2, 404)
        }
      }
      )
  }
}
