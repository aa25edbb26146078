/*
 * Serves JSON requests for centrals and central types. Each method decodes the incoming JsValue
 * with a specific Reads, calls the injected DAOs and returns a JSON string. On an error it returns
 * a code instead of throwing: 400 or getJsonError for bad input, and 404, 409 or 206 for lookup,
 * conflict or close outcomes. Successful reads return the serialized entity, and writes return an
 * object with update/insert/delete counts. Access to centrals is decided through UserDao and
 * AuthorizationMaterielDao, and central writes stamp the modification date and the login taken
 * from the message.
 */
package controllers.central

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.CentralInput
import fr.aquasys.daeau.materiel.domain.model.MaterielType
import fr.aquasys.daeau.materiel.domain.model.central.{Central, CentralType}
import fr.aquasys.daeau.materiel.domain.output.CentralOutput
import fr.aquasys.daeau.materiel.itf.central.{CentralTypeDao, MaterielCentralDao}
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.MaterielUtils.centralTypeLabel
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil
import utils.MaterielUtils._

/**
  * Expose all services concerning central
  */
class CentralController @Inject()(logUtil: LogUtil, materielCentralDao: MaterielCentralDao,
                                  centralTypeDao: CentralTypeDao, userDao: UserDao,
                                  authorizationMaterielDao: AuthorizationMaterielDao) {

  /** Service used to get all centrals */
  def getCentrals(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The message decodes to a login and an optional flag, which is passed to the DAO with a
    // missing value treated as false.
    message.validate[(String, Option[Boolean])](CommonReadUtil.getMateriel).fold(
      error => {
        logUtil.error(s"Error validate entry for get all centrals : ${error.toString}")
        Json.obj("error" -> 400).toString()
      },
      secureCentral => userDao.get(secureCentral._1) match {
        // Admin status is the string "1" in isAdmin, and admins get the unfiltered DAO query.
        case Some(user) if user.isAdmin.contains("1") =>
          logUtil.info(s"Get all centrals for admin user with login: ${secureCentral._1}")
          Json.toJson[Seq[CentralOutput]](materielCentralDao.getAllCentrals(secureCentral._2.getOrElse(false))).toString()
        // Other users get the query filtered by contributor code and login, and a missing
        // contributor code is sent as -1.
        case Some(user) =>
          logUtil.info(s"Get all centrals for user with login: ${secureCentral._1} with contributor code: " +
            s"${user.contributorCode}")
          Json.toJson[Seq[CentralOutput]](
            materielCentralDao.getAllCentrals(user.contributorCode.getOrElse(-1), secureCentral._1,
              secureCentral._2.getOrElse(false)))
            .toString()
        // An unknown login is not reported as an error code; the caller receives an empty JSON
        // array "[]".
        case _ =>
          logUtil.info(s"Error on get all centrals, cant find user: ${secureCentral._1}")
          Json.toJson[Seq[CentralOutput]](Seq.empty).toString
      }
    )
  }

  /** Get a single central */
  def getCentral(message : JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    // The message decodes to the central id and the requesting login.
    message.validate[(Int, String)](Central.centralUserRead).fold(
      error => {
        logUtil.error("Error validate entry for get single central : " + error)
        Json.obj("error" -> 400).toString()
      },
      input => {
        materielCentralDao.getCentral(input._1) match {
          // The central is returned only when checkMateriel, given the id, the central's
          // administrator, the login and the situation table and column names, returns true.
          case Some(central : CentralOutput)
            if authorizationMaterielDao.checkMateriel(input._1, central.administrator, input._2,
              "mat_centrales_situations", "idcentrale", "idcentrale") =>
            Json.toJson(central).toString
          // An existing but unauthorized central gets the same 404 body as a missing one, and only
          // the log tells them apart.
          case Some(_) =>
            logUtil.error(s"User ${input._2} not authorize to access central with id : " + input._1)
            Json.obj("error" -> 404).toString()
          case _ =>
            logUtil.error("Can't find central with id : " + input._1)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  // ----- Central types

  /** Service used to get all central types */
  def getTypes(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Option[Boolean]](MaterielType.withEquipmentTypeRead).fold(
      error => getJsonError(logUtil, error.toString()),
      withEquipmentType => {
        // A true flag selects getAllCentralTypes, while an absent or false flag selects
        // getCentralTypes.
        if(withEquipmentType.getOrElse(false)) {
          Json.toJson(centralTypeDao.getAllCentralTypes()).toString()
        } else {
          Json.toJson(centralTypeDao.getCentralTypes()).toString()
        }
      }
    )
  }

  /** Service used to get a central type */
  def getType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](MaterielType.materielTypeRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id => {
        centralTypeDao.getCentralType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, "Can't find central type with id " + id, 404)
        }
      }
    )
  }

  /** Service used to delete a central type */
  def deleteType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The message decodes to the type id and a login, and the login is passed to closeType when
    // the type is still in use.
    message.validate[(Int, String)](MaterielType.materielidUserRead).fold(
      error => getJsonError(logUtil, error.toString()),
      input => {
        // The type is hard-deleted only when no central references it, and the DAO's delete result
        // is returned under "delete".
        if (materielCentralDao.getCentralsWithType(input._1).isEmpty) {
            Json.obj("delete" -> centralTypeDao.deleteCentralType(input._1)).toString
        } else {
          logUtil.info("Wanted to delete a used central type. Closing type.")
          // A type in use is closed instead; 206 reports a successful close, and zero affected
          // rows goes to getJsonError.
          if (centralTypeDao.closeType(input._1, input._2) > 0)
            Json.obj("error" -> 206).toString
          else
            getJsonError(logUtil, "Unable to close type")
        }
      }
    )
  }

  /** Service used to update a central type */
  def updateType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, CentralType)](CentralType.inputRead).fold(
      error => getJsonError(logUtil, error.toString()),
      centralTypeUser => {
        // The type id is read from the body: a missing id gives 500, an unknown id gives 404, and
        // an update happens only for an existing type.
        centralTypeUser._2.materielType match {
          case Some(id) => centralTypeDao.getCentralType(id) match {
            case Some(_) => Json.obj("update" -> centralTypeDao.updateCentralType(centralTypeUser._2, centralTypeUser._1), "insert" -> 0, "delete" -> 0).toString
            case _ => getJsonError(logUtil, "Can't find central type with id " + id, 404)
          }
          case _ => getJsonError(logUtil, "Can't read type id", 500)
        }
      }
    )
  }

  /** Service used to create a central type */
  def createType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, CentralType)](CentralType.inputRead).fold(
      error => getJsonError(logUtil, error.toString()),
      centralTypeWithUser => {
        // createCentralType returns a pair whose first element is reported as the new id and whose
        // second element is reported as the insert count.
        val result = centralTypeDao.createCentralType(centralTypeWithUser._2, centralTypeWithUser._1)
        Json.obj("update" -> 0, "insert" -> result._2, "delete" -> 0, "id" -> result._1).toString
      }
    )
  }

  // ----- Central

  /** Service used to insert a new central */
  def createCentral(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    message.validate[(String, CentralInput)](CentralInput.centralInputRead).fold(
      error => {
        logUtil.error("Error validate entry for create central : " + error)
        Json.obj("error" -> 400).toString()
      },
      secureCentral => {
        // Example: a reference of "" or no reference skips the uniqueness check, while a non-empty
        // reference that checkReference(ref, 1) flags gives 409 without inserting.
        if(secureCentral._2.reference.exists(reference => reference!="" && authorizationMaterielDao.checkReference(reference, 1))) {
          Json.obj("error" -> 409).toString()
        } else {
          // The client's modification date and login are overwritten with the current time and the
          // login from the message.
          val inputToInsert = secureCentral._2.copy(modificationDate = Some(DateTime.now()), modificationLogin = Some(secureCentral._1))
          val result: (Int, Int) = materielCentralDao.createCentral(inputToInsert)
          Json.obj("update" -> 0, "insert" -> result._2, "delete" -> 0, "id" -> result._1).toString()
        }
      }
    )
  }

  /** Service used to update a central */
  def updateCentral(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    // The message decodes to the central id, the login and the new field values.
    message.validate[(Int, String, CentralInput)](Central.centralInputRead).fold(
      error => {
        logUtil.error("Error validate entry for update central: " + error)
        Json.obj("error" -> 400).toString()
      },
      centralP => {
        materielCentralDao.getCentral(centralP._1) match {
          // The reference check is skipped when isEquipment holds for the central label and this
          // id; otherwise checkReference also receives the central's own id as Some(id).
          case Some(_) => if(!authorizationMaterielDao.isEquipment(centralTypeLabel, centralP._1) && centralP._3.reference.exists(reference =>
            reference!="" && authorizationMaterielDao.checkReference(reference, 1, Some(centralP._1))))
          {
            Json.obj("error" -> 409).toString()
          }
          else {
            val inputToUpdate = centralP._3.copy(modificationDate = Some(DateTime.now()), modificationLogin = Some(centralP._2))
            // The id from the message is combined with the input to build the Central passed to
            // the DAO.
            val central:Central = Central.toCentral(centralP._1, inputToUpdate)
            val result = materielCentralDao.updateCentral(central)
            logUtil.info("Update central : " + Json.toJson(result).toString())
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          }
          // A missing central returns 404 before any reference check or write.
          case _ => getJsonError(logUtil, "Central not found", 404);
        }
      }
    )
  }

  /** Service used to delete a central */
  def deleteCentral(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    // The message decodes to an id, which goes straight to deleteCentral, and that result is
    // returned as the delete count.
    message.validate[Int](Central.centralRead).fold(
      error => {
        logUtil.error("Error validate entry for delete central : " + error)
        Json.obj("error" -> 400).toString()
      },
      idCentral => {
        val result = materielCentralDao.deleteCentral(idCentral)
        logUtil.info("Delete central : " + idCentral)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
  }
}
