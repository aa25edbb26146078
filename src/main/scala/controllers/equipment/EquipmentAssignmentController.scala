/*
 * Answers JSON messages asking for equipment assignments for five station kinds (hydrometry,
 * piezometer, pluviometer, qualitometer, installation), each backed by its own injected DAO. Each
 * kind has four lookups: every assignment, one by equipment id, a list by site id, and one by an
 * equipment and station pair. A handler parses the message with a reader from MaterielUtils, asks
 * the matching DAO, and turns the result into a JSON string. A parse failure, or a missing single
 * record, becomes the string built by getJsonError through logUtil, and a missing record is given
 * status 404.
 */
package controllers.equipment

import javax.inject.Inject

import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation._
import fr.aquasys.daeau.materiel.itf.equipment.assignment._
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils._

/**
 * Dependencies arrive through constructor injection, one assignment DAO per station kind. logUtil
 * is only passed on to getJsonError so that error replies are logged. Every handler has the same
 * signature and returns its reply as a String rather than a JsValue.
 */
class EquipmentAssignmentController @Inject()(
  logUtil: LogUtil,
  equipmentHydrometryAssignmentDao: EquipmentHydrometryAssignmentDao,
  equipmentPiezometerAssignmentDao: EquipmentPiezometerAssignmentDao,
  equipmentPluviometerAssignmentDao: EquipmentPluviometerAssignmentDao,
  equipmentQualitometerAssignmentDao: EquipmentQualitometerAssignmentDao,
  equipmentInstallationAssignmentDao: EquipmentInstallationAssignmentDao
)  {

  /**
   * To get the assignment of all hydrometry equipments
   */
  def getEquipmentAssignmentHydrometries(message: JsValue, headers: Map[String, Any],
                                         module: String, user: String): String = {
      // The message is not parsed here, so any payload gets the full list. Nothing catches what
      // the DAO throws, so such a failure leaves the method as an exception instead of an error
      // string.
      Json.toJson(equipmentHydrometryAssignmentDao.getAll).toString()
  }

  /**
   * To get the assignment of a hydrometry equipment
   */
  def getEquipmentAssignmentHydrometry(message: JsValue, headers: Map[String, Any],
                                         module: String, user: String): String = {

    // fold takes the Left branch on a JsError and passes its toString to getJsonError with no
    // status, so the helper's default status applies. The Right branch receives the parsed
    // equipment id.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idEquipment => {
        // A present Option is serialized directly. None becomes a 404 error whose text names the
        // requested id, e.g. id 12 gives "...for equipment with id 12".
        equipmentHydrometryAssignmentDao.get(idEquipment) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment hydrometry assignment " +
            "for equipment with id " + idEquipment, 404)
        }
      }
    )

  }

  /**
   * To get hydrometry assignements by site
   */
  def getHydrometryEquipmentAssignments(message: JsValue, headers: Map[String, Any],
                                        module: String, user: String): String = {

    // The site id is read with the same equipmentIdRead reader, so the message must have the same
    // shape as a single-equipment request. The DAO list is returned as is, and an empty result is
    // not turned into a 404.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idSite => Json.toJson(equipmentHydrometryAssignmentDao.getHydrometryAssignements(idSite)).toString()
    )

  }

  /**
   * Looks up the assignment that ties one equipment to one hydrometry station; both ids must match
   * for a result.
   */
  def getHydrometryEquipmentAssignment(message: JsValue, headers: Map[String, Any],
                                       module: String, user: String): String = {
    // equipmentAssignmentRead yields a pair, read positionally below: the first element is the
    // equipment id and the second is the station id.
    message.validate(equipmentAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),

      idParams => {
        val idEquipment = idParams._1
        val stationId = idParams._2
        // The DAO takes the equipment id first and the station id second. Swapping the tuple
        // elements would query a different pair without any error.
        equipmentHydrometryAssignmentDao.getHydrometryAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          // Both ids go into the 404 text, e.g. equipment 3 with station 7 gives "...with id 3 and
          // station with id 7".
          case None => getJsonError(logUtil, "Can't find equipment hydrometry assignment for equipment" +
            " with id " + idEquipment + " and station with id " + stationId, 404)
        }
      }
    )
  }

  /**
   * To get the assignment of all piezometer equipments
   */
  def getEquipmentAssignmentPiezometers(message: JsValue, headers: Map[String, Any],
                                        module: String, user: String): String = {
      // Piezometer version of the full listing. It takes no input and returns the DAO's getAll
      // result serialized.
      Json.toJson(equipmentPiezometerAssignmentDao.getAll).toString()
  }

  /**
   * To get the assignment of a piezometer equipment
   */
  def getEquipmentAssignmentPiezometer(message: JsValue, headers: Map[String, Any],
                                       module: String, user: String): String = {

    // Same validate-then-lookup flow as the hydrometry single lookup, but against the piezometer
    // DAO.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idEquipment => {
        equipmentPiezometerAssignmentDao.get(idEquipment) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment piezometer assignment " +
            "for equipment with id " + idEquipment, 404)
        }
      }
    )

  }

  /**
   * To get piezometer assignements by site
   */
  def getPiezometerEquipmentAssignments(message: JsValue, headers: Map[String, Any],
                                        module: String, user: String): String = {

    // Piezometer assignments for a site. The parsed value is treated as a site id even though the
    // equipment-id reader produces it.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idSite => Json.toJson(equipmentPiezometerAssignmentDao.getPiezometerAssignements(idSite)).toString()
    )

  }

  def getPiezometerEquipmentAssignment(message: JsValue, headers: Map[String, Any],
                                       module: String, user: String): String = {
    // The pair is unpacked as (equipment, station), the order getPiezometerAssignement expects.
    message.validate(equipmentAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),

      idParams => {
        val idEquipment = idParams._1
        val stationId = idParams._2
        equipmentPiezometerAssignmentDao.getPiezometerAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment piezometer assignment for equipment" +
            " with id " + idEquipment + " and station with id " + stationId, 404)
        }
      }
    )
  }


  /**
   * To get the assignment of all pluviometer equipments
   */
  def getEquipmentAssignmentPluviometers(message: JsValue, headers: Map[String, Any],
                                         module: String, user: String): String = {
      // Pluviometer full listing, serialized straight from the DAO.
      Json.toJson(equipmentPluviometerAssignmentDao.getAll).toString()
  }

  /**
   * To get the assignment of a pluviometer equipment
   */
  def getEquipmentAssignmentPluviometer(message: JsValue, headers: Map[String, Any],
                                       module: String, user: String): String = {

    // A parse error is reported without an explicit status. An unknown equipment id is reported
    // below with 404.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idEquipment => {
        equipmentPluviometerAssignmentDao.get(idEquipment) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment pluviometer assignment for equipment " +
            "with id " + idEquipment, 404)
        }
      }
    )

  }

  /**
   * To get pluviometer assignements by site
   */
  def getPluviometerEquipmentAssignments(message: JsValue, headers: Map[String, Any],
                                         module: String, user: String): String = {

    // The pluviometer list for a site is returned even when empty.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idSite => Json.toJson(equipmentPluviometerAssignmentDao.getPluviometerAssignements(idSite)).toString()
    )

  }

  def getPluviometerEquipmentAssignment(message: JsValue, headers: Map[String, Any],
                                       module: String, user: String): String = {
    // Needs both ids in the message. A missing or mistyped field fails validation before any DAO
    // call.
    message.validate(equipmentAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),

      idParams => {
        val idEquipment = idParams._1
        val stationId = idParams._2
        equipmentPluviometerAssignmentDao.getPluviometerAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment pluviometer assignment for equipment" +
            " with id " + idEquipment + " and station with id " + stationId, 404)
        }
      }
    )
  }

  /**
   * To get the assignment of all qualitometer equipments
   */
  def getEquipmentAssignmentQualitometers(message: JsValue, headers: Map[String, Any],
                                          module: String, user: String): String = {
      // Qualitometer full listing, with no message parsing.
      Json.toJson(equipmentQualitometerAssignmentDao.getAll).toString()
  }

  /**
   * To get the assignment of a qualitometer equipment
   */
  def getEquipmentAssignmentQualitometer(message: JsValue, headers: Map[String, Any],
                                        module: String, user: String): String = {

    // Single qualitometer assignment by equipment id, following the same Option-to-404 mapping as
    // the other kinds.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idEquipment => {
        equipmentQualitometerAssignmentDao.get(idEquipment) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment qualitometer assignment for equipment " +
            "with id " + idEquipment, 404)
        }
      }
    )

  }

  /**
   * To get qualitometer assignements by site
   */
  def getQualitometerEquipmentAssignments(message: JsValue, headers: Map[String, Any],
                                          module: String, user: String): String = {

    // The site id is passed unchanged to getQualitometerAssignements.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idSite => Json.toJson(equipmentQualitometerAssignmentDao.getQualitometerAssignements(idSite)).toString()
    )

  }

  def getQualitometerEquipmentAssignment(message: JsValue, headers: Map[String, Any],
                                         module: String, user: String): String = {
    // The equipment id comes first and the station id second, matching the argument order of
    // getQualitometerAssignement.
    message.validate(equipmentAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),

      idParams => {
        val idEquipment = idParams._1
        val stationId = idParams._2
        equipmentQualitometerAssignmentDao.getQualitometerAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment qualitometer assignment for equipment" +
            " with id " + idEquipment + " and station with id " + stationId, 404)
        }
      }
    )
  }

  /**
   * To get the assignment of all installation equipments
   */
  def getEquipmentAssignmentInstallations(message: JsValue, headers: Map[String, Any],
                                          module: String, user: String): String = {
      // Installation full listing, with the DAO result serialized whole.
      Json.toJson(equipmentInstallationAssignmentDao.getAll).toString()
  }

  /**
   * To get the assignment of a installation equipment
   */
  def getEquipmentAssignmentInstallation(message: JsValue, headers: Map[String, Any],
                                        module: String, user: String): String = {

    // Validation errors are reported through getJsonError, and an absent installation assignment
    // is reported with 404.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idEquipment => {
        equipmentInstallationAssignmentDao.get(idEquipment) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment installation assignment for equipment " +
            "with id " + idEquipment, 404)
        }
      }
    )

  }

  /**
   * To get installation assignements by site
   */
  def getInstallationEquipmentAssignments(message: JsValue, headers: Map[String, Any],
                                          module: String, user: String): String = {

    // Installation assignments for a site. An empty DAO result is still a successful reply.
    message.validate(equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),

      idSite => Json.toJson(equipmentInstallationAssignmentDao.getInstallationAssignements(idSite)).toString()
    )

  }

  def getInstallationEquipmentAssignment(message: JsValue, headers: Map[String, Any],
                                         module: String, user: String): String = {
    // This is the last of the five pair lookups. It has the same order rule: the equipment id
    // first, then the station id, each taken from the parsed tuple.
    message.validate(equipmentAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),

      idParams => {
        val idEquipment = idParams._1
        val stationId = idParams._2
        equipmentInstallationAssignmentDao.getInstallationAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find equipment installation assignment for equipment" +
            " with id " + idEquipment + " and station with id " + stationId, 404)
        }
      }
    )
  }

}
