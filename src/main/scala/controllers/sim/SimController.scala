/*
 * Serves requests for SIM cards and SIM types. Each handler validates a JSON message with a
 * specific Reads, calls the sim or sim-type DAO, and returns the reply as a JSON string. Failures
 * come back as a JSON object with an "error" code rather than as exceptions. Write handlers reply
 * with "update", "insert" and "delete" counts. The headers, module and user parameters are never
 * read: the acting login always comes from the message body.
 */
package controllers.sim

import fr.aquasys.daeau.materiel.domain.Input.SimInput
import fr.aquasys.daeau.materiel.domain.model.MaterielType._
import fr.aquasys.daeau.materiel.domain.model.sim._
import fr.aquasys.daeau.materiel.domain.output.SimOutput
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.daeau.materiel.itf.sim.{MaterielSimDao, SimTypeDao}
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.libs.json._
import utils.{CommonReadUtil, MaterielUtils}

/**
 * Holds no mutable state of its own, so each call depends only on its message and on the injected
 * DAOs.
 */
class SimController @Inject()(logUtil: LogUtil, materielSimDao: MaterielSimDao, simTypeDao: SimTypeDao,
                              userDao: UserDao, authorizationMaterielDao: AuthorizationMaterielDao) {

    def getAllSims(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // The message carries a login and an optional flag; a missing flag is treated as false.
        message.validate[(String, Option[Boolean])](CommonReadUtil.getMateriel).fold(
            errors => {
                logUtil.error(s"Error validate entry for get all sims : ${errors.toString()}")
                Json.obj("error" -> 400).toString
            },
            parameters => {
                var (login, withEquipmentType) = parameters

                val user = userDao.get(login)

                user match {
                    case Some(user) =>
                        // isAdmin is an optional string, and only exactly Some("1") counts as
                        // admin. Any other value, including None, takes the per-contributor branch
                        // below.
                        user.isAdmin match {
                            case Some("1") =>
                                logUtil.info(s"Get all sims for admin user with login: $login")
                                Json.toJson(materielSimDao.getAllSims(withEquipmentType.getOrElse(false))).toString
                            case _ =>
                                logUtil.info(s"Get all sims for user with login: $login with contributor code: ${user.contributorCode}")
                                // A user without a contributor code is passed -1.0 as the code,
                                // along with the login and the flag.
                                Json.toJson(materielSimDao.getAllSims(user.contributorCode.getOrElse(-1.0), login, withEquipmentType.getOrElse(false))).toString
                        }
                    case None =>
                        logUtil.info(s"Error on get all sims, cant find user: $login")
                        // An unknown login gets an empty JSON array instead of an error object, so
                        // the reply has the same shape as a user with no sims.
                        Json.toJson(Seq.empty[SimOutput]).toString
                }
            }
        )
    }

    def getSim(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // Sim.simUserRead yields the id first and the login second; the reads in
        // getSimWithSubscription yields them in the opposite order.
        message.validate[(Int, String)](Sim.simUserRead).fold(
            errors => {
                logUtil.error("Error validate entry for get single sim : " + errors)
                Json.obj("error" -> 400).toString()
            },
            parameters => {
                val (id, userLogin) = parameters

                materielSimDao.getSim(id) match {
                    case Some(sim) =>
                        // Access is decided from the sim id, the sim's administrator and the
                        // login, together with the "mat_sim_situations" table and its "idsim"
                        // columns; a true result lets the sim be returned.
                        if (authorizationMaterielDao.checkMateriel(id, sim.administrator,
                            userLogin, "mat_sim_situations", "idsim",
                            "idsim"))
                            Json.toJson(sim).toString
                        else {
                            logUtil.error("User " + userLogin + " not authorize to access sim with id : " + id)
                            // A refused user gets the same 404 as a missing sim, so the reply does
                            // not show whether the sim exists.
                            Json.obj("error" -> 404).toString
                        }
                    case None =>
                        logUtil.error(s"Can't find sim with id : $id")
                        Json.obj("error" -> 404).toString
                }
            }
        )
    }

    def getSimWithSubscription(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // Same flow as getSim, but the sim is loaded with its subscription data and the tuple is
        // read as (login, id).
        message.validate[(String, Int)](CommonReadUtil.idAndUserReads).fold(
            errors => {
                logUtil.error("Error validate entry for get single sim : " + errors)
                Json.obj("error" -> 400).toString()
            },
            parameters => {
                val (userLogin, id) = parameters

                materielSimDao.getSimWithSubscription(id) match {
                    case Some(sim) =>
                        if (authorizationMaterielDao.checkMateriel(id, sim.administrator,
                            userLogin, "mat_sim_situations", "idsim",
                            "idsim"))
                            Json.toJson(sim).toString
                        else {
                            logUtil.error("User " + userLogin + " not authorize to access sim with id : " + id)
                            Json.obj("error" -> 404).toString
                        }
                    case None =>
                        logUtil.error(s"Can't find sim with id : $id")
                        Json.obj("error" -> 404).toString
                }
            }
        )
    }

    def getTypes(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // A true flag returns getAllSimTypes; an absent or false flag returns getSimTypes.
        message.validate[Option[Boolean]](withEquipmentTypeRead).fold(
            error => MaterielUtils.getJsonError(logUtil, error.toString),
            withEquipmentType => {
                if(withEquipmentType.getOrElse(false)) {
                    Json.toJson(simTypeDao.getAllSimTypes).toString
                } else {
                    Json.toJson(simTypeDao.getSimTypes).toString
                }
            }
        )
    }

    def getType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // A validation failure goes through getJsonError without an explicit code, while a missing
        // type gives 404.
        message.validate[MaterielTypeId](materielTypeRead).fold(
            error => MaterielUtils.getJsonError(logUtil, error.toString),
            id  => {
                simTypeDao.getSimType(id) match {
                    case Some(result) => Json.toJson(result).toString()
                    case _ => MaterielUtils.getJsonError(logUtil, s"Can't find sim type with id $id", 404)
                }
            }
        )
    }

    def deleteType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        message.validate[(MaterielTypeId, String)](materielidUserRead).fold(
            error => MaterielUtils.getJsonError(logUtil, error.toString),
            parameters => {
                // This local user shadows the method parameter; the login taken from the message
                // is the one recorded when closing.
                val (id, user) = parameters

                // A type that no sim uses is deleted outright, and the DAO result is returned
                // under "delete". A type still in use is closed instead.
                if (materielSimDao.getSimsWithType(id).isEmpty){
                    Json.obj("delete" -> simTypeDao.deleteSimType(id)).toString
                } else {
                    logUtil.info("Wanted to delete a used sim type. Closing type.")
                    // When closeType touches at least one row, the reply is {"error":206},
                    // signalling that the type was closed rather than deleted; zero rows gives an
                    // error reply.
                    if(simTypeDao.closeType(id, user) > 0){
                        Json.obj("error" -> 206).toString
                    } else {
                        MaterielUtils.getJsonError(logUtil, "Unable to close type")
                    }
                }
            }
        )
    }

    def updateType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        message.validate[(String, SimType)](SimType.inputRead).fold(
            error => MaterielUtils.getJsonError(logUtil, error.toString),
            parameters => {
                val (user, materielType) = parameters
                // The type must carry its id. A missing id gives 500, an id with no stored type
                // gives 404, and otherwise the update count is returned.
                materielType.materielType match {
                    case Some(id) =>
                        simTypeDao.getSimType(id) match {
                            case Some(_) =>
                                Json.obj(
                                    "update" -> simTypeDao.updateSimType(materielType, user),
                                    "insert" -> 0,
                                    "delete" -> 0
                                ).toString
                            case _ =>
                                MaterielUtils.getJsonError(logUtil, s"Can't find sim type with id $id", 404)
                        }
                    case _ =>
                        MaterielUtils.getJsonError(logUtil, s"Can't read type id", 500)
                }
            }
        )
    }

    def createType(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        message.validate[(String, SimType)](SimType.inputRead).fold(
            error => MaterielUtils.getJsonError(logUtil, error.toString),
            parameters => {
                val (user, materielType) = parameters
                // The DAO returns the new type's id and the insert count, and both are echoed in
                // the reply.
                val (id, result) = simTypeDao.createSimType(materielType, user)
                Json.obj(
                    "update" -> 0,
                    "insert" -> result,
                    "delete" -> 0,
                    "id" -> id
                ).toString
            }
        )
    }

    def createSim(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // A validation failure is logged and answered with 400.
        message.validate[(String, SimInput)](SimInput.simInputRead).fold(
            error => {
                logUtil.error("Error validate entry for create sim : " + error.toString)
                Json.obj("error" -> 400).toString
            },
            parameters => {
                val (login, sim) = parameters

                // The login and the current time overwrite any updatedBy and updatedAt values sent
                // in the input before insertion.
                val simInput = sim.copy(updatedBy = Some(login), updatedAt = Some(DateTime.now()))

                // Nothing is checked before the insert; the generated id and the count are
                // returned as they come.
                val (id, result) = materielSimDao.createSim(simInput)
                Json.obj(
                    "update" -> 0,
                    "insert" -> result,
                    "delete" -> 0,
                    "id" -> id
                ).toString
            }
        )
    }

    def updateSim(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        message.validate[(Int, String, SimInput)](Sim.simInputRead).fold(
            error => {
                logUtil.error("Error validate entry for update sim : " + error.toString)
                Json.obj("error" -> 400).toString
            },
            parameters => {
                var (id, login, sim) = parameters

                // The sim must already exist; an unknown id gives 404 and no update is attempted.
                materielSimDao.getSim(id) match {
                    case Some(_) =>
                        // As in createSim, the audit fields are stamped here so the caller cannot
                        // choose them.
                        sim = sim.copy(updatedBy = Some(login), updatedAt = Some(DateTime.now()))
                        // Sim.toSim combines the id from the message with the input fields, so the
                        // id in the message decides which record is updated.
                        val result = materielSimDao.updateSim(Sim.toSim(id, sim))
                        logUtil.info("Update sim : " + Json.toJson(result).toString())
                        Json.obj(
                            "update" -> result,
                            "insert" -> 0,
                            "delete" -> 0
                        ).toString
                    case None => MaterielUtils.getJsonError(logUtil, "Sim not found", 404)
                }
            }
        )
    }

    def deleteSim(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // The message holds only the sim id, so no login is read and no access check is made.
        message.validate[Int](Sim.simRead).fold(
            error => {
                logUtil.error("Error validate entry for delete sim : " + error.toString)
                Json.obj("error" -> 400).toString
            },
            id => {
                // There is no existence check; an unknown id simply yields whatever count
                // deleteSim reports.
                val result = materielSimDao.deleteSim(id)
                Json.obj(
                    "update" -> 0,
                    "insert" -> 0,
                    "delete" -> result
                ).toString
            }
        )
    }
}
