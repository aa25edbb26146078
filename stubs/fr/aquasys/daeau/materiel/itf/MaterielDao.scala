// Stand-in for the maker's materiel DAO: what spans every materiel family (the materiel whose last situation is
// on a station, the purge of the materiel that an import job created).
package fr.aquasys.daeau.materiel.itf

import anorm._
import fr.aquasys.daeau.materiel.domain.output.MonitoredMaterielOutput
import fr.aquasys.daeau.materiel.domain.output.MonitoredMaterielOutput._
import fr.aquasys.daeau.materiel.domain.rpc.MonitoredStation
import fr.aquasys.daeau.materiel.itf.central.CentralSituationDao
import fr.aquasys.daeau.materiel.itf.powerSupply.PowerSupplySituationDao
import fr.aquasys.daeau.materiel.itf.sensor.SensorSituationDao
import fr.aquasys.daeau.materiel.itf.sim.SimSituationDao
import fr.aquasys.daeau.materiel.itf.telecom.TelecomSituationDao
import fr.aquasys.daeau.materiel.itf.variousMateriel.VariousSituationDao
import javax.inject.Inject
import play.api.db.Database

class MaterielDao @Inject()(database: Database, centralSituationDao: CentralSituationDao, sensorSituationDao: SensorSituationDao,
                            powerSupplySituationDao: PowerSupplySituationDao, telecomSituationDao: TelecomSituationDao,
                            simSituationDao: SimSituationDao, variousSituationDao: VariousSituationDao) {

  private def onStations(stations: Seq[MonitoredStation], materiels: Seq[MonitoredMaterielOutput]): Seq[MonitoredMaterielOutput] =
    materiels.filter(materiel => stations.exists(station =>
      materiel.siteType.contains(station.siteType) && materiel.siteCode.contains(station.siteCode)))

  def getAllMonitoredMateriels(stations: Seq[MonitoredStation]): Seq[MonitoredMaterielOutput] = onStations(stations,
    centralSituationDao.getAllLastSituation().map(toMonitoredMaterielOutputFromCentral) ++
      sensorSituationDao.getAllLastSituation().map(toMonitoredMaterielOutputFromSensor) ++
      powerSupplySituationDao.getAllLastSituation().map(toMonitoredMaterielOutputFromPowerSuplly) ++
      telecomSituationDao.getAllLastSituation().map(toMonitoredMaterielOutputFromTelecom) ++
      simSituationDao.getAllLastSituation().map(toMonitoredMaterielOutputFromSim) ++
      variousSituationDao.getAllLastSituation().map(toMonitoredMaterielOutputFromVarious))

  /** The materiel on the stations that the contributor manages or placed */
  def getMonitoredMateriels(stations: Seq[MonitoredStation], contributorCode: Option[Double], login: Option[String]): Seq[MonitoredMaterielOutput] = {
    val code = contributorCode.getOrElse(-1.0)
    val user = login.getOrElse("")
    onStations(stations,
      centralSituationDao.getAllAuthorizeLastSituation(code, user).map(toMonitoredMaterielOutputFromCentral) ++
        sensorSituationDao.getAllAuthorizeLastSituation(code, user).map(toMonitoredMaterielOutputFromSensor) ++
        powerSupplySituationDao.getAllAuthorizeLastSituation(code, user).map(toMonitoredMaterielOutputFromPowerSuplly) ++
        telecomSituationDao.getAllAuthorizeLastSituation(code, user).map(toMonitoredMaterielOutputFromTelecom) ++
        simSituationDao.getAllAuthorizeLastSituation(code, user).map(toMonitoredMaterielOutputFromSim) ++
        variousSituationDao.getAllAuthorizeLastSituation(code, user).map(toMonitoredMaterielOutputFromVarious))
  }

  /** The tables whose rows carry the id of the job that made them, the situations and links before their materiel */
  private val jobTables = Seq("mat_centrales_situations", "mat_capteurs_situations", "mat_batteries_situations",
    "mat_telecom_situations", "mat_sim_situations", "mat_equipements_situations", "mat_materiels_divers_situations",
    "mat_abonnements_situations", "mat_sims_abonnements", "mat_centrales_voies", "mat_centrales", "mat_capteurs",
    "mat_alimentations", "mat_telecoms", "mat_sims", "mat_materiels_divers", "mat_equipements", "mat_abonnements")

  /** Deletes the materiel that the job created, with its situations and links; answers the rows deleted */
  def purgeMateriel(jobExecutionId: Long): Int = database.withTransaction { implicit connection =>
    SQL"""DELETE FROM mat_equipements_materiels WHERE idequipement IN
      (SELECT idequipement FROM mat_equipements WHERE idjob = $jobExecutionId)""".executeUpdate() +
      jobTables.map(table => SQL(s"DELETE FROM $table WHERE idjob = {job}").on("job" -> jobExecutionId).executeUpdate()).sum
  }
}
