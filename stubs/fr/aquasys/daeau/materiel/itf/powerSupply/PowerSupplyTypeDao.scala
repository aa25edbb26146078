// Stand-in for the maker's power supply type DAO, on table mat_types_alimentations.
package fr.aquasys.daeau.materiel.itf.powerSupply

import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

class PowerSupplyTypeDao @Inject()(database: Database)
  extends TypeBaseDao[PowerSupplyType](database, "mat_types_alimentations", "materielType", "powerSupplyType") {

  def getAllPowerSupplyTypes(): Seq[PowerSupplyType] = getTypes(true)

  def getPowerSupplyTypes(): Seq[PowerSupplyType] = getTypes(false)

  def getPowerSupplyType(id: Int): Option[PowerSupplyType] = getType(id)

  def createPowerSupplyType(powerSupplyType: PowerSupplyType, user: String): (Int, Int) = createType(powerSupplyType, user)

  def updatePowerSupplyType(powerSupplyType: PowerSupplyType, user: String): Int =
    updateType(powerSupplyType.materielType.get, powerSupplyType, user)

  def deletePowerSupplyType(id: Int): Int = deleteType(id)

  /** The type of this name and supplier (any supplier for 0) */
  def findByName(name: String, provider: Int): Option[Int] =
    getTypes(true).find(t => t.name.contains(name) && (provider == 0 || t.provider.contains(provider))).flatMap(_.materielType)

  def existByName(name: String): Boolean = findTypeByName(name).isDefined
}
