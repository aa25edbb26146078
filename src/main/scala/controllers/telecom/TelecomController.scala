/*
 * Handles requests about telecom equipment and telecom types. Each handler validates its JSON
 * message with a reader from the domain or utility objects and calls the telecom, type, user or
 * authorization DAOs. It then returns the outcome as a JSON string, so bad input yields a JSON
 * error object rather than an exception. Write handlers report their counts under "update",
 * "insert" and "delete", and creations also return "id". No handler reads the headers, module or
 * user parameters; the acting login is always taken from the message itself.
 */
package controllers.telecom

import javax.inject.Inject

import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.MaterielUtils.telecomTypeLabel
import fr.aquasys.daeau.materiel.domain.Input.TelecomInput
import fr.aquasys.daeau.materiel.domain.model.MaterielType
import fr.aquasys.daeau.materiel.domain.model.telecom.Telecom
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.domain.output.TelecomOutput
import fr.aquasys.daeau.materiel.itf.telecom.{TelecomDao, TelecomTypeDao}
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

/**
 * Holds only the injected DAOs and logger, so handlers share no mutable state and can be called in
 * any order.
 */
class TelecomController @Inject()(logUtil: LogUtil,
                                   telecomDao: TelecomDao,
                                   telecomTypeDao: TelecomTypeDao,
                                   userDao: UserDao,
                                   authorizationMaterielDao: AuthorizationMaterielDao) {

   /**
    * Get telecoms
    *
    * @return telecoms
    */
   def getAll(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
     // The message decodes to a login and an optional equipment flag; an absent flag is treated as
     // false in both DAO calls below.
     message.validate[(String, Option[Boolean])](CommonReadUtil.getMateriel).fold(
       error => {
         logUtil.error(s"Error validate entry for get all telecoms : ${error.toString}")
         Json.obj(
           "error" -> 400
         ).toString()
       },
       input => {
         val (login, withEquipment) = input
         userDao.get(login) match {
           case Some(user) =>
             // Admin status is an optional string, and only exactly Some("1") gets the unfiltered
             // list. Any other value, including None or "0", falls through to the
             // contributor-filtered query.
             user.isAdmin match {
               case Some("1") =>
                 logUtil.info(s"Get all telecoms for admin user with login: $login")
                 Json.toJson(telecomDao.getAll(withEquipment.getOrElse(false))).toString()
               case _ =>
                 logUtil.info(s"Get all telecoms for user with login: $login with contributor code: ${user.contributorCode.toString}")
                 // A user without a contributor code is queried with -1 in its place, along with
                 // the login.
                 Json.toJson(telecomDao.getAll(user.contributorCode.getOrElse(-1), login, withEquipment.getOrElse(false))).toString()
             }
           case None =>
             logUtil.info(s"Error on get all telecoms, cant find user: $login")
             // An unknown login gets an empty JSON array, not an error object, so callers see it
             // the same as a user with no telecoms.
             Json.toJson(Seq.empty[TelecomOutput]).toString()
         }
       }
     )
   }

   /**
     * get single telecom
     *
     * @return telecom
     */
   def get(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
     // The message decodes to a telecom id and the login of the user asking for it.
     message.validate[(Int, String)](Telecom.telecomUserRead).fold(
       error => {
         logUtil.error(s"Error validate entry for get single telecom : $error")
         Json.obj(
           "error" -> 400
         ).toString()
       },
       input => {
         val (id, userLogin) = input
         telecomDao.get(id) match {
           // The authorization check gets the telecom's administrator plus the situation table and
           // id column names. A refusal replies 404, just as a missing telecom does, so the caller
           // sees both cases alike.
           case Some(telecom) => if(authorizationMaterielDao.checkMateriel(id, telecom.administrator,
             userLogin, "mat_telecom_situations", "idtelecom", "idtelecom")){
             Json.toJson(telecom).toString()
           } else {
             logUtil.error("User "+userLogin+" not authorize to access telecom with id : " + id)
             Json.obj(
               "error" -> 404
             ).toString()
           }
           case None =>
             logUtil.error("Can't find telecom with id : " + id)
             Json.obj(
               "error" -> 404
             ).toString()
         }
       }
     )
   }

   /**
    * get telecom types
    *
    * @return telecom types
    */
   def getTypes(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
     // A true flag returns getAllTelecomTypes; an absent or false flag returns getTelecomTypes.
     message.validate[Option[Boolean]](MaterielType.withEquipmentTypeRead).fold(
       error => {
         MaterielUtils.getJsonError(logUtil, error.toString())
       },
       withEquipmentType => {
         if(withEquipmentType.getOrElse(false))
           Json.toJson(telecomTypeDao.getAllTelecomTypes).toString()
         else
           Json.toJson(telecomTypeDao.getTelecomTypes).toString()
       }
     )
   }

  /**
    * get telecom type
    *
    * @return telecom type
    */
  def getType(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
    message.validate[Int](MaterielType.materielTypeRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      id => {
        // A missing type id gives a 404 error instead of a null or empty body.
        telecomTypeDao.getTelecomType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Can't find telecom type with id " + id, 404)
        }
      }
    )
  }

  /**
   * delete telecom type
   *
   * @return
   */
  def deleteType(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
    // The message decodes to a type id and the login that becomes the closing user when the type
    // cannot be deleted.
    message.validate[(Int, String)](MaterielType.materielidUserRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      input => {
        val (id, user) = input
        // A type is deleted only when no telecom uses it. For example, if getTelecomsWithType(3)
        // returns one telecom, type 3 is closed under the given login instead.
        if(telecomDao.getTelecomsWithType(id).isEmpty)
          Json.obj(
            "delete" -> telecomTypeDao.deleteTelecomType(id)
          ).toString()
        else {
          logUtil.info("Wanted to delete a used telecom type. Closing type.")
          // A close that changes at least one row is reported as 206 under the "error" key. A
          // count of zero or less becomes a generic error.
          if(telecomTypeDao.closeType(id, user) > 0)
            Json.obj(
              "error" -> 206
            ).toString()
          else
            MaterielUtils.getJsonError(logUtil, "Unable to close type")
        }
      }
    )
  }

  /**
    * update telecom type
    *
    * @return type
    */
  def updateType(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
    // The type id comes from the materielType field of the decoded type, not from a separate
    // message field.
    message.validate[(String, TelecomType)](TelecomType.inputRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      input => {
        val (user, materielType) = input
        materielType.materielType match {
          case Some(id) =>
            // The type is looked up before updating, so an unknown id gives 404 rather than an
            // update count of zero.
            telecomTypeDao.getTelecomType(id) match {
              case Some(_) =>
                Json.obj(
                  "update" -> telecomTypeDao.updateTelecomType(materielType, user),
                  "insert" -> 0,
                  "delete" -> 0
                ).toString()
              case None =>
                MaterielUtils.getJsonError(logUtil, "Can't find telecom type with id " + id, 404)
            }
          case None =>
            // A type without an id cannot be targeted and is answered with 500.
            MaterielUtils.getJsonError(logUtil, "Can't read type id", 500)
        }
      }
    )
  }

  /**
    * create telecom type
    *
    * @return type
    */
  def createType(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
    message.validate[(String, TelecomType)](TelecomType.inputRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      input => {
        val (user, materielType) = input
        // The DAO returns the new type id together with the insert result, and both are passed
        // back to the caller.
        val (id, result) = telecomTypeDao.createTelecomType(materielType, user)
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
   * Create equipment
   *
   * @return
   */
  def createTelecom(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
    // The message decodes to the creating login and the telecom input.
    message.validate[(String, TelecomInput)](TelecomInput.telecomInputRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString(), 400)
      },
      input => {
        val (login, telecomP) = input

        // A reference is checked for duplicates only when it is present and non-blank, using the
        // constant 6. A conflict answers 409 and inserts nothing.
        if(telecomP.reference.nonEmpty && (telecomP.reference.get != "" &&
          authorizationMaterielDao.checkReference(telecomP.reference.get, 6)))
            Json.obj(
              "error" -> 409
            ).toString()
        else {
          // The modification date and login are set here, replacing any values sent in the
          // message.
          val telecom = telecomP.copy(modificationDate = Some(DateTime.now()), modificationLogin = Some(login))
          val (id, result) = telecomDao.createTelecom(telecom)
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
   * Update equipment
   *
   * @return
   */
  def updateTelecom(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
    // The message decodes to the telecom id, the editing login and the new field values.
    message.validate[(Int, String, TelecomInput)](Telecom.telecomInputRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString(), 400)
      },
      input => {
        val (idP, login, telecomP) = input

        // The telecom must already exist; otherwise the reply is 404 and no reference check runs.
        telecomDao.get(idP) match {
          case Some(_) =>
            // the reference check is skipped for telecoms that are equipment parts
            if(!authorizationMaterielDao.isEquipment(telecomTypeLabel, idP) && telecomP.reference.nonEmpty &&
              telecomP.reference.get != "" && authorizationMaterielDao.checkReference(telecomP.reference.get, 6, Some(idP)))
                 Json.obj(
                   "error" -> 409
                 ).toString()
            else {
              // The id from the message is merged with the input stamped with the current time and
              // login before the update.
              val telecom = Telecom.toTelecom(idP, telecomP.copy(modificationDate = Some(DateTime.now()),
                modificationLogin = Some(login)))

              val result = telecomDao.updateTelecom(telecom)
              // The DAO result is logged as JSON and then returned under "update".
              logUtil.info("Update telecom : " + Json.toJson(result))
              Json.obj(
                "update" -> result,
                "insert" -> 0,
                "delete" -> 0
              ).toString()
            }
          case None =>
            MaterielUtils.getJsonError(logUtil, "Telecom not found", 404)
        }
      }
    )
  }

  /**
   * Delete equipment
   *
   * @return
   */
  def deleteTelecom(message: JsValue, headers : Map[String, Any], module: String, user: String) = {
    // The message decodes to the telecom id alone.
    message.validate[Int](Telecom.telecomRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString(), 400)
      },
      id => {
        // No existence or authorization check runs before the delete, and the DAO result is
        // returned as is under "delete".
        val result = telecomDao.deleteTelecom(id)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString()
      }
    )
  }
 }
