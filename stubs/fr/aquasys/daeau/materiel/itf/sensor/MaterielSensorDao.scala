// Stand-in for the maker's sensor DAO, on table mat_capteurs.
package fr.aquasys.daeau.materiel.itf.sensor

import fr.aquasys.daeau.materiel.domain.Input.SensorInput
import fr.aquasys.daeau.materiel.domain.model.sensor.Sensor
import fr.aquasys.daeau.materiel.domain.output.SensorOutput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils.sensorTypeLabel
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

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

  def createSensorWithConnection(input: SensorInput)(implicit connection: Connection): (Int, Int) =
    createMaterielWC(Sensor.toSensor(0, input))

  /** The id of the sensor of this serial number, of the supplier when one is given */
  def findBySerialNumber(serialNumber: String, provider: Option[Int]): Option[Int] =
    findBySerialNumber(serialNumber).filter(m => provider.forall(m.providerId.contains)).map(_.id)

  /** Sets the asset number (the reference) of the sensor of this serial number */
  def updateImmoBySerialNumber(serialNumber: String, immo: String): Int =
    findBySerialNumber(serialNumber).map(m => updateSensor(m.copy(reference = Some(immo)))).getOrElse(0)
}
