// Stand-in for the maker's central DAO, on table mat_centrales.
package fr.aquasys.daeau.materiel.itf.central

import fr.aquasys.daeau.materiel.domain.Input.CentralInput
import fr.aquasys.daeau.materiel.domain.model.central.Central
import fr.aquasys.daeau.materiel.domain.output.CentralOutput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils.centralTypeLabel
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

class MaterielCentralDao @Inject()(database: Database) extends MaterielBaseDao[Central](database, "mat_centrales",
  "idcentrale", "centralType", centralTypeLabel, "mat_centrales_situations", "idcentrale",
  Seq("mat_centrales_voies", "mat_centrales_range")) {

  def getAllCentrals(withEquipment: Boolean): Seq[CentralOutput] = getAllMateriels(withEquipment)

  def getAllCentrals(contributorCode: Double, login: String, withEquipment: Boolean): Seq[CentralOutput] =
    getAllMateriels(contributorCode, withEquipment)

  def getCentral(id: Int): Option[CentralOutput] = getMateriel(id)

  def getCentralsWithType(typeId: Int): Seq[CentralOutput] = getMaterielsWithType(typeId)

  def createCentral(input: CentralInput): (Int, Int) = createMateriel(Central.toCentral(0, input))

  def updateCentral(central: Central): Int = updateMateriel(central.id, central)

  def deleteCentral(id: Int): Int = deleteMateriel(id)

  def createCentralWithConnection(input: CentralInput)(implicit connection: Connection): (Int, Int) =
    createMaterielWC(Central.toCentral(0, input))

  /** The id of the central of this serial number, of the supplier when one is given */
  def findBySerialNumber(serialNumber: String, provider: Option[Int]): Option[Int] =
    findBySerialNumber(serialNumber).filter(m => provider.forall(m.providerId.contains)).map(_.id)

  /** Sets the asset number (the reference) of the central of this serial number */
  def updateImmoBySerialNumber(serialNumber: String, immo: String): Int =
    findBySerialNumber(serialNumber).map(m => updateCentral(m.copy(reference = Some(immo)))).getOrElse(0)
}
