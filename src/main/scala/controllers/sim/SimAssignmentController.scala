/*
 * Serves read-only lookups of sim assignments for five station kinds (hydrometry, piezometer,
 * pluviometer, qualitometer and installation), each backed by its own injected DAO, and returns
 * every answer as a JSON string. Each kind gets the same four handlers: list everything, fetch by
 * sim id, list by site id, and fetch by a (sim id, station id) pair. The message is decoded with
 * Play JSON validate, and the result is either serialized with Json.toJson or turned into an error
 * string by MaterielUtils.getJsonError. The only status passed explicitly is 404, for a missing
 * record. No state is kept between calls, so handlers can run in any order.
 */
package controllers.sim

import javax.inject.Inject

import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.materiel.domain.model.sim.SimSituation._
import fr.aquasys.daeau.materiel.itf.sim.assignment._
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
 * Holds only the injected dependencies and no mutable state. logUtil is used only as an argument
 * to MaterielUtils.getJsonError. The headers, module and user parameters that every handler
 * receives are never read.
 */
class SimAssignmentController @Inject()(logUtil: LogUtil, simHydrometryAssignmentDao: SimHydrometryAssignmentDao,
                                        simPiezometerAssignmentDao: SimPiezometerAssignmentDao,
                                        simPluviometerAssignmentDao: SimPluviometerAssignmentDao,
                                        simQualitometerAssignmentDao: SimQualitometerAssignmentDao,
                                        simInstallationAssignmentDao: SimInstallationAssignmentDao) {

  /**
   * Ignores the message entirely and serializes whatever getAll returns, so there is no error
   * branch here.
   */
  def getSimAssignmentHydrometries(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    Json.toJson(simHydrometryAssignmentDao.getAll).toString
  }

  def getSimAssignmentHydrometry(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // The message must be a bare JSON number that fits an Int, e.g. 7. A string such as "7" or an
    // object fails validate, and the JsError text goes to getJsonError without an explicit status.
    // With 7, get(7) returning None yields the 404 text ending in "sim with id 7".
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => simHydrometryAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim hydrometry assignment for sim with id "+id, 404)
      }
    )
  }

  /**
   * The id here is a site id, not a sim id. There is no None or empty check, so an unknown site
   * still answers with the serialized DAO result rather than a 404.
   */
  def getHydrometrySimAssignments(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(simHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString
    )
  }

  def getHydrometrySimAssignment(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // The decoded pair is destructured as (sim id, station id) and passed to the DAO in that
    // order. Swapping the two values in the message still validates but queries a different pair.
    message.validate[(Int, Int)].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      {case (idSim, stationId) => simHydrometryAssignmentDao.getHydrometryAssignement(idSim, stationId) match {
        case Some(result) => Json.toJson(result).toString
        // Both ids appear in the 404 text, e.g. sim 3 and station 8 give "...for sim with id 3 and
        // station with id 8".
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim hydrometry assignment for sim with id "+idSim+" and station with id " + stationId, 404)
      }}
    )
  }

  /**
   * From here the piezometer handlers repeat the hydrometry four. Only the DAO and the wording of
   * the error text differ, so a change to one kind's request or response shape must be made in all
   * five blocks.
   */
  def getSimAssignmentPiezometers(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    Json.toJson(simPiezometerAssignmentDao.getAll).toString
  }

  /**
   * Same Int decoding as the other by-id lookups; a failed validate returns getJsonError without
   * the 404 code.
   */
  def getSimAssignmentPiezometer(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => simPiezometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim piezometer assignment for sim with id "+id, 404)
      }
    )
  }

  /**
   * Returns the DAO's list for the site id as is, with no empty-result error.
   */
  def getPiezometerSimAssignments(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(simPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString
    )
  }

  def getPiezometerSimAssignment(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // The pair order is sim id first, station id second, matching the DAO call below.
    message.validate[(Int, Int)].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      {case (idSim, stationId) => simPiezometerAssignmentDao.getPiezometerAssignement(idSim, stationId) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim piezometer assignment for sim with id "+idSim+" and station with id " + stationId, 404)
      }}
    )
  }

  /**
   * Pluviometer block, with the same four shapes as above.
   */
  def getSimAssignmentPluviometers(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    Json.toJson(simPluviometerAssignmentDao.getAll).toString
  }

  def getSimAssignmentPluviometer(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // A missing sim id gives a 404 naming the pluviometer kind and the id.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => simPluviometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim pluviometer assignment for sim with id "+id, 404)
      }
    )
  }

  def getPluviometerSimAssignments(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // Site-based list; no not-found branch.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(simPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString
    )
  }

  def getPluviometerSimAssignment(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // Pair lookup; the 404 text below names both ids.
    message.validate[(Int, Int)].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      {case (idSim, stationId) => simPluviometerAssignmentDao.getPluviometerAssignement(idSim, stationId) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim pluviometer assignment for sim with id "+idSim+" and station with id " + stationId, 404)
      }}
    )
  }

  /**
   * Qualitometer block, with the same four shapes as above.
   */
  def getSimAssignmentQualitometers(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    Json.toJson(simQualitometerAssignmentDao.getAll).toString
  }

  def getSimAssignmentQualitometer(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // Int message; a missing record gives 404, a bad payload gives the default error status.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => simQualitometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim qualitometer assignment for sim with id "+id, 404)
      }
    )
  }

  def getQualitometerSimAssignments(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // Site-based list with no not-found handling.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(simQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString
    )
  }

  def getQualitometerSimAssignment(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // Pair decoded as (sim id, station id) before the DAO call.
    message.validate[(Int, Int)].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      {case (idSim, stationId) => simQualitometerAssignmentDao.getQualitometerAssignement(idSim, stationId) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim qualitometer assignment for sim with id "+idSim+" and station with id " + stationId, 404)
      }}
    )
  }

  /**
   * Installation block, the last of the five kinds, with the same four shapes.
   */
  def getSimAssignmentInstallations(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    Json.toJson(simInstallationAssignmentDao.getAll).toString
  }

  def getSimAssignmentInstallation(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // A missing sim id gives a 404 naming the installation kind.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => simInstallationAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim installation assignment for sim with id "+id, 404)
      }
    )
  }

  def getInstallationSimAssignments(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // Site-based list; an empty result is serialized, not reported as an error.
    message.validate[Int].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      siteId => Json.toJson(simInstallationAssignmentDao.getInstallationAssignements(siteId)).toString
    )
  }

  def getInstallationSimAssignment(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // Pair lookup; on None the 404 text includes both ids.
    message.validate[(Int, Int)].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      {case (idSim, stationId) => simInstallationAssignmentDao.getInstallationAssignement(idSim, stationId) match {
        case Some(result) => Json.toJson(result).toString
        case None => MaterielUtils.getJsonError(logUtil, "Can't find sim installation assignment for sim with id "+idSim+" and station with id " + stationId, 404)
      }}
    )
  }
}
