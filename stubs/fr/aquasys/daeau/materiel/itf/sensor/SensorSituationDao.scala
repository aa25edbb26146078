// Stand-in for the maker's sensor situation DAO, on mat_capteurs_situations.
package fr.aquasys.daeau.materiel.itf.sensor

import fr.aquasys.daeau.materiel.domain.Input.SensorSituationInput
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class SensorSituationDao @Inject()(database: Database) extends SituationBaseDao[SensorSituation, SensorSituationInput](
  database, "mat_capteurs_situations", "idcapteur", "idSensor", "mat_capteurs", "idcapteur") {

  def getSensorSituations(idSensor: Int): Seq[SensorSituation] = getSituations(idSensor)

  def getSensorSituation(id: Int): Option[SensorSituation] = getSituation(id)

  def getLastSensorSituation(siteType: Int, siteCode: Int): Seq[SensorSituation] = getLastSituation(siteType, siteCode)

  def getLastSensorSituation(idSensor: Int): Option[SensorSituation] = getLastSituation(idSensor)

  def getAllMaintenanceSensor: Seq[SensorSituation] = getAllMaintenance
}
