/*
 * Answers materiel RPC requests with JSON strings. getMaintenanceMateriel runs seven DAO queries
 * over six situation DAOs, converts each result list to the common monitored-materiel output, and
 * merges them into one JSON array. getMonitoredMateriel reads a login from the message, loads that
 * user, then loads the user's monitored stations and picks either the full or the filtered
 * materiel query. Invalid input and user lookup errors come back as JSON error strings from
 * getJsonError instead of being thrown.
 */
package controllers

import com.google.inject.Inject
import fr.aquasys.daeau.materiel.domain.output.MonitoredMaterielOutput._
import fr.aquasys.daeau.materiel.itf._
import fr.aquasys.daeau.materiel.itf.central.CentralSituationDao
import fr.aquasys.daeau.materiel.itf.powerSupply.PowerSupplySituationDao
import fr.aquasys.daeau.materiel.itf.sensor.SensorSituationDao
import fr.aquasys.daeau.materiel.itf.sim.SimSituationDao
import fr.aquasys.daeau.materiel.itf.telecom.TelecomSituationDao
import fr.aquasys.daeau.materiel.itf.variousMateriel.VariousSituationDao
import fr.aquasys.daeau.materiel.rpc.{MonitoredStationDaoRpc, UserDao}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil._
import utils.MaterielUtils.getJsonError

/**
  * Monitored materiel rpc actions
  */
class MonitoredMaterielController @Inject()(logUtil: LogUtil, centralSituationDao: CentralSituationDao,
                                            sensorSituationDao: SensorSituationDao, powerSupplySituationDao: PowerSupplySituationDao,
                                            telecomSituationDao: TelecomSituationDao, simSituationDao: SimSituationDao,
                                            variousSituationDao: VariousSituationDao,
                                            monitoredStationDaoRpc: MonitoredStationDaoRpc, materielDao: MaterielDao,
                                            userDao: UserDao) {

  /**
   * The result comes from the DAO queries alone and not from the request arguments; each typed
   * list is mapped to the shared output type so the lists can be concatenated.
   */
  def getMaintenanceMateriel(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val monitoredCentral = centralSituationDao.getAllMaintenanceCentral.map(toMonitoredMaterielOutputFromCentral)
    val monitoredSensor = sensorSituationDao.getAllMaintenanceSensor.map(toMonitoredMaterielOutputFromSensor)
    val monitoredPowerSupply = powerSupplySituationDao.getAllMaintenancePowerSupply.map(toMonitoredMaterielOutputFromPowerSuplly)
    // Power supplies are queried twice, once for maintenance and once for those to replace;
    // flatten does not remove duplicates, so a power supply returned by both queries appears
    // twice.
    val monitoredPowerSupplyToReplace = powerSupplySituationDao.getPowerSupplyToReplace.map(toMonitoredMaterielOutputFromPowerSuplly)
    val monitoredTelecom = telecomSituationDao.getAllMaintenanceTelecom.map(toMonitoredMaterielOutputFromTelecom)
    val monitoredSim = simSituationDao.getAllMaintenanceSim.map(toMonitoredMaterielOutputFromSim)
    val monitoredVarious = variousSituationDao.getAllMaintenanceVarious.map(toMonitoredMaterielOutputFromVarious)

    // The list order sets the JSON array order: two centrals and one SIM give three entries, with
    // the centrals first.
    val result = List(monitoredCentral, monitoredSensor, monitoredPowerSupply, monitoredPowerSupplyToReplace,
      monitoredTelecom, monitoredSim, monitoredVarious).flatten

    Json.toJson(result).toString()
  }

  def getMonitoredMateriel(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // If the payload does not validate as a login, the response is a 400 error and no user lookup
    // takes place.
    message.validate(userReads).fold(
      error => getJsonError(logUtil, "Error validate entry to get all monitored devices : " + error.toString(), 400),
      login => {
        val userInput = userDao.getUser(login)

        // A user error from the RPC stops the request before any station or materiel query runs.
        userInput.error match {
          case Some(error) => getJsonError(logUtil, "Error getting user : " + error)
          case None =>
            // Stations are fetched only after the user lookup succeeds, because both branches
            // below need them.
            val monitoredStation = monitoredStationDaoRpc.getMonitoredStation(login)

            // Only isAdmin equal to Some("1") selects the unfiltered query; None or any other
            // value, such as "0", filters by contributor code and login.
            if (userInput.isAdmin.isDefined && userInput.isAdmin.get == "1") {
              Json.toJson(materielDao.getAllMonitoredMateriels(monitoredStation)).toString()
            } else {
              Json.toJson(materielDao.getMonitoredMateriels(monitoredStation, userInput.contributorCode, userInput.login)).toString()
            }
        }
      }
    )
  }
}
