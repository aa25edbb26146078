/*
 * Handlers that take a parsed JSON message, validate it with a Play JSON Reads and return a JSON
 * string for power supplies and their types. Each handler folds the validation result: a failure
 * becomes an error object, and a success drives one or more DAO calls whose result is serialized.
 * Writes answer with an object holding "update", "insert" and "delete" counts, plus "id" on
 * creation. The controller keeps no state of its own, so handlers can be called in any order; the
 * headers and module arguments are not read by any handler.
 */
package controllers.powerSupply

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.MaterielType._
import fr.aquasys.daeau.materiel.domain.Input.PowerSupplyInput
import fr.aquasys.daeau.materiel.domain.model.powerSupply.{PowerSupply, PowerSupplyType}
import fr.aquasys.daeau.materiel.domain.output.PowerSupplyOutput
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.daeau.materiel.itf.powerSupply._
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

/**
 * Controller class for power supplies
 */
class PowerSupplyController @Inject()(logUtil : LogUtil, powerSupplyDao : MaterielPowerSupplyDao, powerSupplyTypeDao : PowerSupplyTypeDao, userDao: UserDao,
                                      authorizationMaterielDao: AuthorizationMaterielDao) {

  /**
   * Get all power supplies from the database according to the user information
   * @param message Http request params
   * @return Json string of power supplies list
   */
  def getAllPowerSupplies(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    // The message must read as a login plus an optional flag; when the flag is absent, equipment
    // is left out (getOrElse false).
    message.validate[(String, Option[Boolean])](CommonReadUtil.getMateriel).fold(
      error => {
        logUtil.error("Error validate entry for get all powerSupplies : " + error.toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val login = read._1
        val withEquipment = read._2.getOrElse(false)

        val maybeUser = userDao.get(login)
        maybeUser match {
          case Some(user) =>
            // Only the exact string "1" counts as admin; None or any other value falls through to
            // the contributor-filtered query.
            user.isAdmin match {
              case Some("1") =>
                logUtil.info("Get all powerSupplies for admin user with login: " + login)
                Json.toJson(powerSupplyDao.getAllPowerSupplies(withEquipment)).toString()
              case _ =>
                logUtil.info("Get all powerSupplies for user with login: " + login + " with contributor code: " + user.contributorCode)
                // A user without a contributor code is queried with -1 instead, so the call still
                // runs rather than failing on None.
                Json.toJson(powerSupplyDao.getAllPowerSupplies(user.contributorCode.getOrElse(-1), login, withEquipment)).toString()
            }
          // An unknown login is not an error here: the reply is the empty array "[]".
          case None =>
            logUtil.info("Error on get all powerSupplies, cant find user: " + login)
            Json.toJson(Seq.empty[PowerSupplyOutput]).toString()
        }

      }
    )
  }

  /**
   * Get a specific power supply identify by its id from the database
   * @param message Json data
   * @return Json string of one power supply
   */
   def getPowerSupply(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    message.validate[(Int, String)](PowerSupply.powerSupplyUserRead).fold(
      error => {
        logUtil.error("Error validate entry for get single power supply materiel : " + error)
        Json.obj(
          "error" -> 400
        ).toString()
      },
      validateRead => {
        val (id, userLogin) = validateRead
        val maybePowerSupply = powerSupplyDao.getPowerSupply(id)
        maybePowerSupply match {
          case Some(powerSupply) =>
            // The record is loaded first because its administrator field is needed for the
            // authorization check, together with the id, the caller's login and three fixed table
            // and column names.
            if(authorizationMaterielDao.checkMateriel(id,
              powerSupply.administrator, userLogin,
              "mat_batteries_situations", "idbatterie", "idalimentation")){
              Json.toJson(powerSupply).toString()
            }else {
              logUtil.error("User " + userLogin + " not authorize to access power supply with id : " + id)
              Json.obj(
                "error" -> 404
              ).toString()
            }
          case None =>
            logUtil.error("Can't find power supply with id : " + id)
            Json.obj(
              "error" -> 404
            ).toString()
        }
      }
    )
  }

  /**
   * The optional flag picks between two DAO listings; a missing flag behaves like false and
   * selects getPowerSupplyTypes.
   */
  def getTypes(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    message.validate[Option[Boolean]](withEquipmentTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      withEquipmentType => {
        if(withEquipmentType.getOrElse(false)) {
          Json.toJson(powerSupplyTypeDao.getAllPowerSupplyTypes()).toString()
        } else {
          Json.toJson(powerSupplyTypeDao.getPowerSupplyTypes()).toString()
        }
      }
    )
  }

  def getType(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    message.validate[Int](materielTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      id => {
        // A missing type is reported through getJsonError with code 404; validation failures use
        // the helper's default code.
        powerSupplyTypeDao.getPowerSupplyType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find powerSupply type with id " + id, 404)
        }
      }
    )
  }

  def deleteType(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    message.validate[(Int, String)](materielidUserRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      read => {
        // The login used here comes from the message and shadows the method's user argument.
        val (id, user) = read
        // A type still used by at least one power supply is closed instead of deleted, so the
        // records that point to it keep a valid type.
        powerSupplyDao.getPowerSuppliesWithTypes(id).isEmpty match {
          // The "delete" value is whatever deletePowerSupplyType returns for this id.
          case true => Json.obj(
            "delete" -> powerSupplyTypeDao.deletePowerSupplyType(id)
          ).toString()
          case false =>
            logUtil.info("Wanted to delete a used power supply type. Closing type.")
            powerSupplyTypeDao.closeType(id, user) match {
              // Closing succeeds when at least one row changed; that success is still returned
              // under "error" with the value 206, so callers can tell it apart from a real
              // deletion.
              case r if r > 0 => Json.obj("error" -> 206).toString()
              case _ => MaterielUtils.getJsonError(logUtil, "Unable to close type")
            }
        }
      }
    )
  }

  def updateType(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    message.validate[(String, PowerSupplyType)](PowerSupplyType.inputRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      read => {
        // As in deleteType, the login comes from the message, not from the user argument.
        val (user, materielType) = read
        val id = materielType.materielType
        // The type id is optional in the input model; without it there is nothing to look up, so
        // the reply is a 500 error and no update is attempted.
        if (id.isEmpty) {
          MaterielUtils.getJsonError(logUtil, "Can't read type id", 500)
        } else {
          // The lookup only checks that the type exists; the update itself is done with the full
          // object from the message.
          powerSupplyTypeDao.getPowerSupplyType(id.get) match {
            case Some(result) => Json.obj(
              "update" -> powerSupplyTypeDao.updatePowerSupplyType(materielType, user),
              "insert" -> 0,
              "delete" -> 0
            ).toString()
            case None => MaterielUtils.getJsonError(logUtil, "Can't find powerSupply type with id " + id.get, 404)
          }
        }
      }
    )
  }

  def createType(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    message.validate[(String, PowerSupplyType)](PowerSupplyType.inputRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      read => {
        val (user, materielType) = read
        // The DAO returns the new id together with the insert result; both go into the reply.
        val (id, result) = powerSupplyTypeDao.createPowerSupplyType(materielType, user)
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
   * Create a power supply from the database and the http data.
   * The function check if the reference already exist.
   * @param message Json data
   * @return Json string with the number of inserted power supplies
   */
  def createPowerSupply(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    message.validate[(String, PowerSupplyInput)](PowerSupplyInput.powerSupplyInputRead).fold(
      error => {
        logUtil.error("Error validate entry for create powersupply : " + error.toString())
        Json.obj("error" -> 400).toString()
      },
      powerSupplyParam => {

        // Tuple order follows powerSupplyInputRead: login first, then the power supply input.
        val login = powerSupplyParam._1
        val ps = powerSupplyParam._2

        // The reference check runs only for a present, non-empty reference. For example, a
        // reference of None or "" skips the lookup and always creates, while a reference that
        // checkReference reports (with category 2) returns 409 and inserts nothing.
        if(!ps.reference.isEmpty && ps.reference.get != "" && authorizationMaterielDao.checkReference(ps.reference.get, 2)){
          Json.obj("error" -> 409).toString()
        }else{
          // The update date and login are stamped here on the server, replacing any values sent in
          // the message.
          val powerSupply = ps.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
          val (id, result) = powerSupplyDao.createPowerSupply(powerSupply)
          Json.obj(
            "update" -> 0,
            "insert" -> result,
            "delete" -> 0,
            "id" -> id
          ).toString()
        }
      }
    )
  }

  /**
   * Update a power supply from the database and the http data.
   * The function check if the reference already exist.
   * @param message Json data
   * @return Json string of the number of power supply updated
   */
  def updatePowerSupply(message: JsValue, headers: Map[String, Any], module: String, user : String)={
    message.validate[(Int, String, PowerSupplyInput)](PowerSupply.powerSupplyInputRead).fold(
      error => {
        logUtil.error("Error validate entry for update powersupply : " + error.toString())
        Json.obj("error" -> 400).toString()
      },
      powerSupplyParam => {
        val idP = powerSupplyParam._1
        val login = powerSupplyParam._2
        val powerSupply: PowerSupplyInput = powerSupplyParam._3
        // A missing id yields 404 before any reference check, so an unknown record never reaches
        // the update.
        powerSupplyDao.getPowerSupply(idP) match {
          case None =>
            MaterielUtils.getJsonError(logUtil, "Power Supply not found", 404)
          case Some(_) =>
            // The duplicate-reference test is skipped entirely when isEquipment reports this id;
            // otherwise it works as on creation, but passes Some(idP) to checkReference along with
            // category 2.
            if(!authorizationMaterielDao.isEquipment(fr.aquasys.utils.MaterielUtils.powerSupplyTypeLabel, idP)
              && !powerSupply.reference.isEmpty
              && powerSupply.reference.get != ""
              && authorizationMaterielDao.checkReference(powerSupply.reference.get, 2, Some(idP))
            ){
              Json.obj("error" -> 409).toString()
            }else{
              val powerSupplyP = powerSupply.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
              // The validated input has no id of its own, so toPowerSupply combines it with the id
              // read from the message to build the record the DAO updates.
              val ps= PowerSupply.toPowerSupply(idP, powerSupplyP)

              val result = powerSupplyDao.updatePowerSupply(ps)
              // The DAO result is logged as JSON before being returned under "update".
              logUtil.info("Update power supply : " + Json.toJson(result).toString())
              Json.obj(
                "update" -> result,
                "insert" -> 0,
                "delete" -> 0
              ).toString()
            }
          }
      }
    )
  }

  /**
   * Delete a power supply from the database.
   * @param message Json data (Power supply ID)
   * @return Json string of number of deleted power supply
   */
  def deletePowerSupply(message: JsValue, headers: Map[String, Any], module: String, user : String) = {
    // The message must read as a single integer id.
    message.validate[Int](PowerSupply.powerSupplyRead).fold(
      error => {
        logUtil.error("Error validate entry for delete powersupply : " + error.toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      id => {
        // The delete is issued directly, with no existence or authorization lookup, and the DAO
        // result is returned under "delete".
        val result = powerSupplyDao.deletePowerSupply(id)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString()
      }
    )
  }

}
