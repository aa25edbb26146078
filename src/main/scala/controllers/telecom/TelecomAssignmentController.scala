/*
 * Answers read-only lookups of telecom assignments for five kinds of site: hydrometry, piezometer,
 * pluviometer, qualitometer and installation. Each kind has its own injected DAO. Every handler
 * has the same signature and returns a JSON string, reading at most the message payload, while
 * headers, module and user go unused. Each kind offers four lookups: all assignments, one by a
 * single integer id, all for a site id, and one by a telecom id and station id pair. Unparseable
 * payloads and missing records both come back as JSON errors from MaterielUtils.getJsonError, with
 * only the missing-record case passing status 404.
 */
package controllers.telecom

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomSituation._
import fr.aquasys.daeau.materiel.itf.telecom.assignment._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
 * logUtil is used only to pass into MaterielUtils.getJsonError. Each DAO serves exactly one site
 * kind's four handlers, so adding a kind means adding a DAO parameter and four matching methods.
 */
class TelecomAssignmentController @Inject()(logUtil: LogUtil, telecomHydrometryAssignmentDao: TelecomHydrometryAssignmentDao,
                                            telecomPiezometerAssignmentDao: TelecomPiezometerAssignmentDao,
                                            telecomPluviometerAssignmentDao: TelecomPluviometerAssignmentDao,
                                            telecomQualitometerAssignmentDao: TelecomQualitometerAssignmentDao,
                                            telecomInstallationAssignmentDao: TelecomInstallationAssignmentDao) {

  /* HYDROMETRY ASSIGNMENTS */

  def getTelecomAssignmentHydrometries(message : JsValue, headers : Map[String, Any], module:String, user:String): String = {
    // Nothing is parsed here, so no error branch exists in this code; whatever getAll returns is
    // serialised as is.
    Json.toJson(telecomHydrometryAssignmentDao.getAll).toString
  }

  def getTelecomAssignmentHydrometry(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    // The payload must be a bare JSON number such as 42. A quoted "42" or an object fails
    // validate, and the JsError text goes back through getJsonError without the 404 status used
    // for missing records.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        // The Option from get separates found from missing. A miss for id 7 yields a 404 whose
        // message ends "for telecom with id 7".
        telecomHydrometryAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom hydrometry assignment for telecom with id " + id,
            404)
        }
      }
    )
  }

  /**
   * The integer is taken as a site id, and the DAO's result is returned with no not-found branch.
   * An unknown site therefore gets whatever the DAO returns for no matches, never a 404.
   */
  def getHydrometryTelecomAssignments(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(telecomHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString()
    )
  }

  def getHydrometryTelecomAssignment(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    // TelecomAssignmentRead is read positionally, so the payload must fit whatever implicit Reads
    // for that type is in scope. A malformed payload returns the validation error text.
    message.validate[TelecomAssignmentRead].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      read => {
        // _1 carries the telecom id and _2 the station id. Swapping them would look up the wrong
        // assignment without any error.
        val idTelecom = read._1
        val stationId = read._2
        // Both ids narrow the lookup to one assignment. For telecom 3 and station 12 with no
        // match, the 404 message names both ids.
        telecomHydrometryAssignmentDao.getHydrometryAssignement(idTelecom,stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom hydrometry assignment for telecom with id " +
            idTelecom + " and station with id " + stationId,
            404)
        }
      }
    )
  }

  /* PIEZOMETER ASSIGNMENTS */

  def getTelecomAssignmentPiezometers(message : JsValue, headers : Map[String, Any], module:String, user:String): String = {
    // The piezometer handlers mirror the hydrometry ones step for step, differing only in DAO and
    // error wording. A change to one group's parsing or error handling should be copied to the
    // other four groups.
    Json.toJson(telecomPiezometerAssignmentDao.getAll).toString
  }

  def getTelecomAssignmentPiezometer(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        // The 404 text names piezometer, so a miss can be traced to the site kind that was
        // queried.
        telecomPiezometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom piezometer assignment for telecom with id " + id,
            404)
        }
      }
    )
  }

  /**
   * As with hydrometry, an empty or unknown site id is not treated as an error here.
   */
  def getPiezometerTelecomAssignments(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(telecomPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString()
    )
  }

  def getPiezometerTelecomAssignment(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[TelecomAssignmentRead].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      read => {
        val idTelecom = read._1
        val stationId = read._2
        // A pair lookup with no match returns a 404 naming both the telecom id and the station id.
        telecomPiezometerAssignmentDao.getPiezometerAssignement(idTelecom,stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom piezometer assignment for telecom with id " +
            idTelecom + " and station with id " + stationId,
            404)
        }
      }
    )
  }

  /* PLUVIOMETER ASSIGNMENTS */

  def getTelecomAssignmentPluviometers(message : JsValue, headers : Map[String, Any], module:String, user:String): String = {
    // Pluviometer group: an unfiltered listing, with no validation and no error path.
    Json.toJson(telecomPluviometerAssignmentDao.getAll).toString
  }

  def getTelecomAssignmentPluviometer(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    // A non-integer payload short-circuits before the DAO is called.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        telecomPluviometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom pluviometer assignment for telecom with id " + id,
            404)
        }
      }
    )
  }

  /**
   * The site-id listing has no 404 branch, matching the other kinds.
   */
  def getPluviometerTelecomAssignments(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(telecomPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString()
    )
  }

  def getPluviometerTelecomAssignment(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[TelecomAssignmentRead].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      read => {
        val idTelecom = read._1
        val stationId = read._2
        // Both ids from the pair drive the lookup; a miss reports both in the 404 text.
        telecomPluviometerAssignmentDao.getPluviometerAssignement(idTelecom,stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom pluviometer assignment for telecom with id " +
            idTelecom + " and station with id " + stationId,
            404)
        }
      }
    )
  }

  /* QUALITOMETER ASSIGNMENTS */

  def getTelecomAssignmentQualitometers(message : JsValue, headers : Map[String, Any], module:String, user:String): String = {
    // Qualitometer group: the same four-handler pattern, backed by
    // telecomQualitometerAssignmentDao.
    Json.toJson(telecomQualitometerAssignmentDao.getAll).toString
  }

  def getTelecomAssignmentQualitometer(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        // A miss produces a 404 whose message says qualitometer and quotes the requested id.
        telecomQualitometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom qualitometer assignment for telecom with id " + id,
            404)
        }
      }
    )
  }

  def getQualitometerTelecomAssignments(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    // The validated integer is passed straight to getQualitometerAssignements as a site id.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(telecomQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString()
    )
  }

  def getQualitometerTelecomAssignment(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[TelecomAssignmentRead].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      read => {
        val idTelecom = read._1
        val stationId = read._2
        // The pair is passed telecom id first, then station id, the same order used by every other
        // kind.
        telecomQualitometerAssignmentDao.getQualitometerAssignement(idTelecom, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom qualitometer assignment for telecom with id " +
            idTelecom + " and station with id " + stationId,
            404)
        }
      }
    )
  }

  /* INSTALLATION ASSIGNMENTS */

  def getTelecomAssignmentInstallations(message : JsValue, headers : Map[String, Any], module:String, user:String): String = {
    // Installation group: an unfiltered listing of every installation assignment.
    Json.toJson(telecomInstallationAssignmentDao.getAll).toString
  }

  def getTelecomAssignmentInstallation(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        // A single-id miss returns a 404 naming the installation kind and the id.
        telecomInstallationAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom installation assignment for telecom with id " + id,
            404)
        }
      }
    )
  }

  def getInstallationTelecomAssignments(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    // A validation failure returns the JsError text; a valid id always serialises the DAO's
    // result.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(telecomInstallationAssignmentDao.getInstallationAssignements(siteId)).toString()
    )
  }

  def getInstallationTelecomAssignment(message : JsValue, headers : Map[String, Any], module:String, user:String) : String = {
    message.validate[TelecomAssignmentRead].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      read => {
        val idTelecom = read._1
        val stationId = read._2
        // This is the last pair lookup. On a miss it builds the same two-id 404 message as the
        // other four kinds.
        telecomInstallationAssignmentDao.getInstallationAssignement(idTelecom,stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom installation assignment for telecom with id " +
            idTelecom + " and station with id " + stationId,
            404)
        }
      }
    )
  }
}
