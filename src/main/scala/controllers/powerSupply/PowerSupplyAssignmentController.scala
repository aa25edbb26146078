/*
 * Answers read-only queries about which power supplies are assigned to hydrometry, piezometer,
 * pluviometer, qualitometer and installation sites, turning each incoming JsValue message into a
 * JSON string reply. Each site kind has its own injected DAO and the same four lookups: every
 * assignment, the assignment of one power supply, all assignments of one site, and the assignment
 * linking one power supply to one site. Input is parsed with readers from PowerSupplySituation,
 * and bad input or a missing record becomes an error string built by MaterielUtils.getJsonError
 * with logUtil. The class keeps no state besides the DAOs, so the calls are independent and may
 * come in any order.
 */
package controllers.powerSupply

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.daeau.materiel.itf.powerSupply.assignment._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.MaterielUtils

/**
 * Every handler shares the signature (message, headers, module, user) and returns a String, but
 * only message is read; headers, module and user are ignored by all of them.
 */
class PowerSupplyAssignmentController @Inject()(private[this] val logUtil: LogUtil,
                                                private[this] val powerSupplyHydrometryAssignmentDao: PowerSupplyHydrometryAssignmentDao,
                                                private[this] val powerSupplyPiezometerAssignmentDao: PowerSupplyPiezometerAssignmentDao,
                                                private[this] val powerSupplyPluviometerAssignmentDao: PowerSupplyPluviometerAssignmentDao,
                                                private[this] val powerSupplyQualitometerAssignmentDao: PowerSupplyQualitometerAssignmentDao,
                                                private[this] val powerSupplyInstallationAssignmentDao: PowerSupplyInstallationAssignmentDao
                                               ) {

  /**
   * Takes no input from message and serializes the DAO's full list as a JSON array; an empty table
   * yields "[]" rather than an error.
   */
  def getPowerSupplyAssignmentHydrometries(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    Json.toJson(powerSupplyHydrometryAssignmentDao.getAll).toString
  }

  def getPowerSupplyAssignmentHydrometry(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    // A message that the reader cannot turn into an Int goes to the error branch with the
    // validation errors as text and no status argument, so getJsonError's default code applies.
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      id => powerSupplyHydrometryAssignmentDao.get(id) match {
        case Some(powerSupply) => Json.toJson(powerSupply).toString()
        // Only a missing record is reported with 404; for example, if the message parses to 7 and
        // the DAO returns None, the reply is the error string ending "with id 7".
        case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply hydrometry assignment for powerSupply with id $id", 404)
      }
    )
  }

  /**
   * Lists every hydrometry assignment of one site, returning an empty array when none exist.
   */
  def getHydrometryPowerSupplyAssignments(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    // The site id is read with powerSupplyIdRead, the same reader used for a power supply id, so
    // callers must put the station id wherever that reader looks.
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      siteId => Json.toJson(powerSupplyHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString
    )
  }

  def getHydrometryPowerSupplyAssignment(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    // powerSupplyAssignmentRead yields a pair whose first element is used as the power supply id
    // and whose second as the station id; if either is missing or not an Int, the whole message is
    // rejected.
    message.validate[(Int,Int)](PowerSupplySituation.powerSupplyAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      values => {
        // For a parsed pair (3, 12), the DAO is asked for the assignment of power supply 3 on
        // station 12, and the order must match getHydrometryAssignement(id, siteId).
        val (id, siteId) = values
        powerSupplyHydrometryAssignmentDao.getHydrometryAssignement(id,siteId) match {
          case Some(powerSupply) => Json.toJson(powerSupply).toString()
          // A 404 here means that this exact pair has no record, even if each id exists with other
          // partners.
          case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply hydrometry assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }

  /**
   * Piezometer counterpart of the full listing above.
   */
  def getPowerSupplyAssignmentPiezometers(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    Json.toJson(powerSupplyPiezometerAssignmentDao.getAll).toString
  }

  /**
   * Looks up the piezometer assignment of one power supply and replies with one JSON object, or a
   * 404 error string when the DAO finds none.
   */
  def getPowerSupplyAssignmentPiezometer(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      id => powerSupplyPiezometerAssignmentDao.get(id) match {
        case Some(powerSupply) => Json.toJson(powerSupply).toString()
        case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply piezometer assignment for powerSupply with id $id", 404)
      }
    )
  }

  /**
   * The site id again goes through powerSupplyIdRead; an unknown site yields an empty array, not a
   * 404.
   */
  def getPiezometerPowerSupplyAssignments(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      siteId => Json.toJson(powerSupplyPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString
    )
  }

  /**
   * Pair lookup for piezometers; the first tuple element is the power supply id and the second is
   * the station id.
   */
  def getPiezometerPowerSupplyAssignment(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(Int,Int)](PowerSupplySituation.powerSupplyAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      values => {
        val (id, siteId) = values
        powerSupplyPiezometerAssignmentDao.getPiezometerAssignement(id,siteId) match {
          case Some(powerSupply) => Json.toJson(powerSupply).toString()
          case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply piezometer assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }

  /**
   * Returns every pluviometer assignment serialized as one JSON array.
   */
  def getPowerSupplyAssignmentPluviometers(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    Json.toJson(powerSupplyPluviometerAssignmentDao.getAll).toString
  }

  /**
   * Same pattern as the other single lookups: a validation failure gives getJsonError without a
   * code, and None gives 404.
   */
  def getPowerSupplyAssignmentPluviometer(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      id => powerSupplyPluviometerAssignmentDao.get(id) match {
        case Some(powerSupply) => Json.toJson(powerSupply).toString()
        case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply pluviometer assignment for powerSupply with id $id", 404)
      }
    )
  }

  /**
   * Returns all assignments of one pluviometer site as a possibly empty array.
   */
  def getPluviometerPowerSupplyAssignments(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      siteId => Json.toJson(powerSupplyPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString
    )
  }

  /**
   * Looks up the pluviometer assignment for one power supply and station pair, with 404 when that
   * pair is absent.
   */
  def getPluviometerPowerSupplyAssignment(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(Int,Int)](PowerSupplySituation.powerSupplyAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      values => {
        val (id, siteId) = values
        powerSupplyPluviometerAssignmentDao.getPluviometerAssignement(id,siteId) match {
          case Some(powerSupply) => Json.toJson(powerSupply).toString()
          case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply pluviometer assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }

  /**
   * Serializes every qualitometer assignment into a JSON array.
   */
  def getPowerSupplyAssignmentQualitometers(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    Json.toJson(powerSupplyQualitometerAssignmentDao.getAll).toString
  }

  /**
   * Looks up the qualitometer assignment of one power supply by the id read with
   * powerSupplyIdRead.
   */
  def getPowerSupplyAssignmentQualitometer(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      id => powerSupplyQualitometerAssignmentDao.get(id) match {
        case Some(powerSupply) => Json.toJson(powerSupply).toString()
        case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply qualitometer assignment for powerSupply with id $id", 404)
      }
    )
  }

  /**
   * Lists the assignments of one qualitometer site, whose id is parsed by the power supply id
   * reader.
   */
  def getQualitometerPowerSupplyAssignments(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      siteId => Json.toJson(powerSupplyQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString
    )
  }

  /**
   * Pair lookup for qualitometers; the error message names both ids so the caller can see which
   * combination was missing.
   */
  def getQualitometerPowerSupplyAssignment(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(Int,Int)](PowerSupplySituation.powerSupplyAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      values => {
        val (id, siteId) = values
        powerSupplyQualitometerAssignmentDao.getQualitometerAssignement(id,siteId) match {
          case Some(powerSupply) => Json.toJson(powerSupply).toString()
          case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply qualitometer assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }

  /**
   * Returns every installation assignment as one JSON array.
   */
  def getPowerSupplyAssignmentInstallations(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    Json.toJson(powerSupplyInstallationAssignmentDao.getAll).toString
  }

  /**
   * Looks up the installation assignment of one power supply, with 404 when none is stored.
   */
  def getPowerSupplyAssignmentInstallation(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      id => powerSupplyInstallationAssignmentDao.get(id) match {
        case Some(powerSupply) => Json.toJson(powerSupply).toString()
        case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply installation assignment for powerSupply with id $id", 404)
      }
    )
  }

  /**
   * Lists all assignments of one installation, where an empty result stays a valid empty array.
   */
  def getInstallationPowerSupplyAssignments(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[Int](PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      siteId => Json.toJson(powerSupplyInstallationAssignmentDao.getInstallationAssignements(siteId)).toString
    )
  }

  /**
   * Pair lookup for installations; the first tuple element is the power supply id and the second
   * is the installation id, passed to the DAO in that order.
   */
  def getInstallationPowerSupplyAssignment(message : JsValue, headers: Map[String, Any], module : String, user : String): String = {
    message.validate[(Int,Int)](PowerSupplySituation.powerSupplyAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      values => {
        val (id, siteId) = values
        powerSupplyInstallationAssignmentDao.getInstallationAssignement(id,siteId) match {
          case Some(powerSupply) => Json.toJson(powerSupply).toString()
          // The error text says "station" for installations as well, since all five pair lookups
          // share the same message wording.
          case None => MaterielUtils.getJsonError(logUtil,s"Can't find powerSupply installation assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }
}
