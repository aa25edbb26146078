// Stand-in for the maker's sensor type DAO, on table mat_types_capteurs.
package fr.aquasys.daeau.materiel.itf.sensor

import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

class SensorTypeDao @Inject()(database: Database)
  extends TypeBaseDao[SensorType](database, "mat_types_capteurs", "materielType", "sensorType") {

  def getAllSensorTypes(): Seq[SensorType] = getTypes(true)

  def getSensorTypes: Seq[SensorType] = getTypes(false)

  def getSensorType(id: Int): Option[SensorType] = getType(id)

  def createSensorType(sensorType: SensorType, user: String): (Int, Int) = createType(sensorType, user)

  def updateSensorType(sensorType: SensorType, user: String): Int = updateType(sensorType.materielType.get, sensorType, user)

  def deleteSensorType(id: Int): Int = deleteType(id)

  /** The type of this name, of the supplier when one is given */
  def findByName(name: String, provider: Option[Int]): Option[Int] =
    getTypes(true).find(t => t.name.contains(name) && provider.forall(t.provider.contains)).flatMap(_.materielType)
}
