// Stand-in for the maker's sensor DAO, on table mat_capteurs.
package fr.aquasys.daeau.materiel.itf.sensor

import fr.aquasys.daeau.materiel.domain.Input.SensorInput
import fr.aquasys.daeau.materiel.domain.model.sensor.Sensor
import fr.aquasys.daeau.materiel.domain.output.SensorOutput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils.sensorTypeLabel
import javax.inject.Inject
import play.api.db.Database

class MaterielSensorDao @Inject()(database: Database) extends MaterielBaseDao[Sensor](database, "mat_capteurs",
  "idcapteur", "sensorType", sensorTypeLabel, "mat_capteurs_situations", "idcapteur") {

  def getAllSensors(withEquipment: Boolean): Seq[SensorOutput] = getAllMateriels(withEquipment)

  def getAllSensors(contributorCode: Double, login: String, withEquipment: Boolean): Seq[SensorOutput] =
    getAllMateriels(contributorCode, withEquipment)

  def getSensor(id: Int): Option[SensorOutput] = getMateriel(id)

  def getSensorsWithType(typeId: Int): Seq[SensorOutput] = getMaterielsWithType(typeId)

  def createSensor(input: SensorInput): (Int, Int) = createMateriel(Sensor.toSensor(0, input))

  def updateSensor(sensor: Sensor): Int = updateMateriel(sensor.id, sensor)

  def deleteSensor(id: Int): Int = deleteMateriel(id)
}
