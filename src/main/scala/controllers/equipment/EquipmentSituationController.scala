/*
 * Message handlers for equipment situations. Each public handler takes a JSON message plus
 * headers, module and user, checks the message with a Play JSON reader, calls
 * EquipmentSituationDao and returns a JSON string; a failed check becomes error JSON from
 * MaterielUtils.getJsonError or an {"error": 400} object. Write handlers report counts in update,
 * insert and delete fields. The disconnected-mode path is a chain:
 * createEquipmentSituationDisconnected, updateCmsWaterSurvey, updateEquipment,
 * createEquipmentContractPicture, createEquipmentFilePicture, then createEquipmentSituation. Each
 * step runs the next only when its own write succeeds, so a failure midway returns an error after
 * the earlier steps have already written.
 */
package controllers.equipment

import javax.inject.Inject

import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}
import fr.aquasys.daeau.cms.itf.CmsSurveyDao
import fr.aquasys.daeau.materiel.domain.Input.{EquipmentSituationDisconnectedInput, EquipmentSituationInput}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.aquasys.daeau.materiel.itf.equipment.EquipmentSituationDao
import fr.aquasys.daeau.materiel.rpc.UserDao
import fr.aquasys.daeau.referentials.contact.ContactDao
import fr.aquasys.rabbitmq.util.LogUtil

class EquipmentSituationController @Inject() (logUtil: LogUtil,
                                              equipmentSituationDao: EquipmentSituationDao,
                                              contactDao: ContactDao,
                                              equipmentController: EquipmentController,
                                              cmsSurveyDao: CmsSurveyDao,
                                              equipmentPicturesController: EquipmentPicturesController,
                                              userDao: UserDao) {
  /**
   * Parses the JSON string and returns true only when attr is present and its integer value is
   * above zero, e.g. {"insert":1} with "insert" gives true, while {"insert":0} or a missing key
   * gives false. The chain below uses it to read the count results of other controllers' handlers;
   * text that is not JSON, or a non-integer value, makes the parse or as[Int] throw.
   */
  def verifyResult(json : String, attr : String) : Boolean = {
    (Json.parse(json) \ attr).toOption.exists(_.as[Int] > 0)
  }

  /**
   * Reads an equipment id with equipmentRead and returns every situation the DAO holds for it as a
   * JSON array.
   */
  def getEquipmentSituations(message: JsValue,
                             headers: Map[String, Any],
                             module: String,
                             user: String): String = message.validate[Int](EquipmentSituation.equipmentRead).fold(
    error => MaterielUtils.getJsonError(logUtil, error.toString),
    idEquipment => Json.toJson(equipmentSituationDao.getSituations(idEquipment)).toString)


  /**
   * Reads a situation id, not an equipment id; an unknown id gives a 404 error JSON rather than
   * null.
   */
  def getEquipmentSituation(message: JsValue,
                            headers: Map[String, Any],
                            module: String,
                            user: String): String = message.validate[Int](EquipmentSituation.equipmentSituationRead).fold(
    error => MaterielUtils.getJsonError(logUtil, error.toString),
    idEquipmentSituation => equipmentSituationDao.getSituation(idEquipmentSituation) match {
      case Some(equipmentSituation) => Json.toJson(equipmentSituation).toString()
      case None => MaterielUtils.getJsonError(logUtil, "Equipment situation not found", 404)
    }
  )

  /**
   * eventReads yields the triple (event id, station type, station id), which goes to the DAO in
   * that order.
   */
  def getEquipmentSituationByEvent(message: JsValue,
                                   headers: Map[String, Any],
                                   module: String,
                                   user: String): String = message.validate[(Int, Int, Int)](CommonReadUtil.eventReads).fold(
    error => MaterielUtils.getJsonError(logUtil, error.toString),
    {
      case (eventId, stationType, stationId) =>
        Json.toJson(equipmentSituationDao.getSituationsByEvent(eventId, stationType, stationId)).toString
    }
  )

  def getLastEquipmentSituationByEquipment(message: JsValue,
                                           headers: Map[String, Any],
                                           module: String,
                                           user: String) : String =
    // Uses the one-argument getLastSituation with an equipment id; getLastEquipmentSituation below
    // uses the two-argument overload.
    message.validate[Int](EquipmentSituation.equipmentIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      param => Json.toJson(equipmentSituationDao.getLastSituation(param)).toString
    )

  /**
   * Picks the result set from the caller's user record. A failed user lookup yields an empty
   * array, not an error; isAdmin equal to "1" sees all last situations; any other user gets the
   * authorised subset for their contributor code and login.
   */
  def getAllEquipmentLastSituation(message: JsValue,
                                   headers: Map[String, Any],
                                   module: String,
                                   user: String) : String = {
    message.validate[String](CommonReadUtil.userReads).fold(
      error => {
        logUtil.error("Error validate entry for get all equipment situations : " + error.toString)
        Json.obj("error" -> 400).toString
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        userInput.error match {
          case Some(_) => {
            logUtil.info("Error on get all equipment situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq.empty[EquipmentSituation]).toString
          }
          case _ => userInput.isAdmin match {
            case Some("1") => {
              logUtil.info("Get all equipment situations for admin user with login : " + userLogin)
              Json.toJson(equipmentSituationDao.getAllLastSituation).toString
            }
            case _ => {
              logUtil.info("Get all equipments situations for user with login : " + userLogin +
                " with contributor code : " + userInput.contributorCode)
              Json.toJson(equipmentSituationDao.getAllAuthorizeLastSituation(
                userInput.contributorCode.getOrElse[Double](-1), userLogin)
              ).toString
            }
          }
        }
      }
    )
  }

  def getLastEquipmentSituation(message: JsValue,
                                headers: Map[String, Any],
                                module: String,
                                user: String) : String = {
    // equipmentSituationTypeRead yields a pair whose two parts become the two arguments of
    // getLastSituation.
    message.validate[(Int, Int)](EquipmentSituation.equipmentSituationTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      param => Json.toJson(equipmentSituationDao.getLastSituation(param._1, param._2)).toString
    )
  }

  def createEquipmentSituation(message: JsValue,
                               headers: Map[String, Any],
                               module: String,
                               user: String) : String = {
    message.validate[EquipmentSituationInput](EquipmentSituationInput.equipmentSituationInputFormat).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      equipmentSituationInput => {
        // create returns (new id, inserted count); the reply puts the second part under "insert"
        // and the first under "id", which is the only write reply here that carries an id.
        val equipmentCreated : (Int, Int) = equipmentSituationDao.create(equipmentSituationInput, user)
        Json.obj(
          "update" -> 0,
          "insert" -> equipmentCreated._2,
          "delete" -> 0,
          "id" -> equipmentCreated._1
        ).toString
      }
    )
  }

  def updateEquipmentSituation(message: JsValue,
                               headers: Map[String, Any],
                               module: String,
                               user: String) : String = {
    message.validate[(Int, EquipmentSituationInput)](EquipmentSituation.equipmentSituationInputRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
      equipmentTuple => equipmentSituationDao.getSituation(equipmentTuple._1) match {
        case Some(equipmentSituation) => {
          // The stored equipmentSituation is not used; the row is rebuilt from the message id and
          // input alone, and the same conversion is repeated for the log line.
          val result = equipmentSituationDao.update(EquipmentSituation.toEquipmentSituation(equipmentTuple._1, equipmentTuple._2), user)
          logUtil.info("Update situation equipment : " + Json.toJson(EquipmentSituation.toEquipmentSituation(equipmentTuple._1, equipmentTuple._2)).toString())
          Json.obj(
            "update" -> result,
            "insert" -> 0,
            "delete" -> 0
          ).toString
        }
        case None => MaterielUtils.getJsonError(logUtil, "Equipment situation not found", 404)
      }
    )
  }

  def deleteEquipmentSituation(message: JsValue,
                               headers: Map[String, Any],
                               module: String,
                               user: String) : String = {
    message.validate[Int](EquipmentSituation.equipmentSituationRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        // No existence check: the DAO's count is returned as is, so an unknown id appears as
        // whatever delete returns.
        val result : Int = equipmentSituationDao.delete(id)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString
      }
    )
  }

  /**
   * Last step of the disconnected chain. The situation is copied with the resolved contact id,
   * overriding any idContact in the input. An optional file picture is created first, and the
   * situation only if that reports insert > 0. Internal handler calls pass empty headers and an
   * empty module.
   */
  def createEquipmentFilePicture(idContact: Int, user: String,
                                 equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput): String = {
    val situation = equipmentSituationDisconnectedInput.situation.copy(idContact = Some(idContact))
    equipmentSituationDisconnectedInput.equipmentPictureFileUpload match {
      case Some(equipmentPictureFileUpload) =>
        if (verifyResult(equipmentPicturesController.createEquipmentPictures(Json.toJson(equipmentPictureFileUpload), Map.empty, "", user), "insert"))
          createEquipmentSituation(Json.toJson(situation), Map.empty, "", user)
        else MaterielUtils.getJsonError(logUtil, "Can't create equipment picture", 500)
      case None => createEquipmentSituation(Json.toJson(situation), Map.empty, "", user)
    }
  }

  /**
   * Creates the optional contract picture, then hands on to the file-picture step, so a
   * contract-picture failure stops both the file picture and the situation.
   */
  def createEquipmentContractPicture(idContact: Int, user: String,
                                     equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput): String = {
    equipmentSituationDisconnectedInput.equipmentPictureContrat match {
      case Some(equipmentPictureContrat) =>
        if (verifyResult(equipmentPicturesController.createEquipmentPictures(Json.toJson(equipmentPictureContrat), Map.empty, "", user), "insert"))
          createEquipmentFilePicture(idContact, user, equipmentSituationDisconnectedInput)
        else MaterielUtils.getJsonError(logUtil, "Can't create equipment contract picture", 500)
      case None => createEquipmentFilePicture(idContact, user, equipmentSituationDisconnectedInput)
    }
  }

  /**
   * Updates the equipment through EquipmentController with a message built from user, materiels
   * and the equipment's id. That id must be present, since .get is called on it. Only an "update"
   * count above zero moves on to the picture steps.
   */
  def updateEquipment(idContact: Int, user: String, equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput): String = {
    equipmentSituationDisconnectedInput.materiels match {
      case Some(materiels) => {
        if (verifyResult(equipmentController.updateEquipment(Json.obj("user" -> user, "materiels" -> materiels, "id" -> materiels.equipment.id.get), Map.empty, "", user), "update"))
          createEquipmentContractPicture(idContact, user, equipmentSituationDisconnectedInput)
        else MaterielUtils.getJsonError(logUtil, "Can't update equipment", 500)
      }
      case None => createEquipmentContractPicture(idContact, user, equipmentSituationDisconnectedInput)
    }
  }

  def updateCmsWaterSurvey(idContact: Int,
                           equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput,
                           user: String): String = {
    equipmentSituationDisconnectedInput.cmsWaterSurveyAnswer match {
      case Some(cmsWaterSurveyAnswer) =>
        // Writes the survey answer for the contact; a count above zero continues to
        // updateEquipment. Failure here answers a plain {"error": 500} object instead of
        // getJsonError.
        cmsSurveyDao.update(1, 2, idContact, cmsWaterSurveyAnswer) match {
          case res if res > 0 => updateEquipment(idContact, user, equipmentSituationDisconnectedInput)
          case _ =>
            logUtil.error("Can't update cms water survey")
            Json.obj("error" -> 500).toString
        }
      case None => updateEquipment(idContact, user, equipmentSituationDisconnectedInput)
    }
  }

  /**
   * Entry point of the disconnected-mode chain. The first element of the read tuple is the login
   * used for every later step, in place of the user parameter.
   */
  def createEquipmentSituationDisconnected(message: JsValue,
                               headers: Map[String, Any],
                               module: String,
                               user: String) : String = {
    message.validate[(String, EquipmentSituationDisconnectedInput)](EquipmentSituationDisconnectedInput.equipmentWithMaterielsAndIdInputRead).fold(
      error => {
        logUtil.error("Error validate entry for create equipment situation in disconnected mode : " + error.toString)
        Json.obj("error" -> 400).toString
      },
      equipmentSituationDisconnectedInputTuple => {
        // isCreateContact chooses the contact step. Some(true) needs contactToCreate; Some(false)
        // and None need contactToUpdate, since .get is called on them.
        equipmentSituationDisconnectedInputTuple._2.isCreateContact match {
          case Some(isCreateContact) if isCreateContact =>
            // contactDao.create returns (count, new id); the new id becomes the contact for the
            // survey, pictures and situation.
            val creationResult = contactDao.create(equipmentSituationDisconnectedInputTuple._2.contactToCreate.get)
            if (creationResult._1 > 0) {
              updateCmsWaterSurvey(creationResult._2, equipmentSituationDisconnectedInputTuple._2, equipmentSituationDisconnectedInputTuple._1)
            } else {
              logUtil.error("Can't create contact")
              Json.obj("error" -> 500).toString
            }
          // Some(false) updates the existing contact and goes on only when the update count is
          // above zero.
          case Some(_) =>
            contactDao.update(equipmentSituationDisconnectedInputTuple._2.contactToUpdate.get) match {
              case res if res > 0 =>
                updateCmsWaterSurvey(equipmentSituationDisconnectedInputTuple._2.contactToUpdate.get.id, equipmentSituationDisconnectedInputTuple._2, equipmentSituationDisconnectedInputTuple._1)
              case _ =>
                logUtil.error("Can't update contact with id: " + equipmentSituationDisconnectedInputTuple._2.contactToUpdate.get.id)
                Json.obj("error" -> 500).toString
            }
          // None skips any contact write but still takes the id from contactToUpdate.
          case None =>
            updateCmsWaterSurvey(equipmentSituationDisconnectedInputTuple._2.contactToUpdate.get.id, equipmentSituationDisconnectedInputTuple._2, equipmentSituationDisconnectedInputTuple._1)
        }
      }
    )
  }
}
