// Stand-in for the maker's power supply DAO, on table mat_alimentations.
package fr.aquasys.daeau.materiel.itf.powerSupply

import fr.aquasys.daeau.materiel.domain.Input.PowerSupplyInput
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupply
import fr.aquasys.daeau.materiel.domain.output.PowerSupplyOutput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils.powerSupplyTypeLabel
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

class MaterielPowerSupplyDao @Inject()(database: Database) extends MaterielBaseDao[PowerSupply](database, "mat_alimentations",
  "idalimentation", "powerSupplyType", powerSupplyTypeLabel, "mat_batteries_situations", "idbatterie") {

  def getAllPowerSupplies(withEquipment: Boolean): Seq[PowerSupplyOutput] = getAllMateriels(withEquipment)

  def getAllPowerSupplies(contributorCode: Double, login: String, withEquipment: Boolean): Seq[PowerSupplyOutput] =
    getAllMateriels(contributorCode, withEquipment)

  def getPowerSupply(id: Int): Option[PowerSupplyOutput] = getMateriel(id)

  def getPowerSuppliesWithTypes(typeId: Int): Seq[PowerSupplyOutput] = getMaterielsWithType(typeId)

  def createPowerSupply(input: PowerSupplyInput): (Int, Int) = createMateriel(PowerSupply.toPowerSupply(0, input))

  def updatePowerSupply(powerSupply: PowerSupply): Int = updateMateriel(powerSupply.id, powerSupply)

  def deletePowerSupply(id: Int): Int = deleteMateriel(id)

  def createPowerSupplyWithConnection(input: PowerSupplyInput)(implicit connection: Connection): (Int, Int) =
    createMaterielWC(PowerSupply.toPowerSupply(0, input))

  /** The id of the powersupply of this serial number, of the supplier when one is given */
  def findBySerialNumber(serialNumber: String, provider: Option[Int]): Option[Int] =
    findBySerialNumber(serialNumber).filter(m => provider.forall(m.providerId.contains)).map(_.id)

  /** Sets the asset number (the reference) of the powersupply of this serial number */
  def updateImmoBySerialNumber(serialNumber: String, immo: String): Int =
    findBySerialNumber(serialNumber).map(m => updatePowerSupply(m.copy(reference = Some(immo)))).getOrElse(0)
}
