// Stand-in for the maker's materiel DAO: the materiel of every family whose last situation is on a station.
package fr.aquasys.daeau.materiel.itf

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

class MaterielDao @Inject()(centralSituationDao: CentralSituationDao, sensorSituationDao: SensorSituationDao,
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
}
