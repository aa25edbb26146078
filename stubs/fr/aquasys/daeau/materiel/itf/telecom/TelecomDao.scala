// Stand-in for the maker's telecom (modem) DAO, on table mat_telecoms.
package fr.aquasys.daeau.materiel.itf.telecom

import fr.aquasys.daeau.materiel.domain.Input.TelecomInput
import fr.aquasys.daeau.materiel.domain.model.telecom.Telecom
import fr.aquasys.daeau.materiel.domain.output.TelecomOutput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils.telecomTypeLabel
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

class TelecomDao @Inject()(database: Database) extends MaterielBaseDao[Telecom](database, "mat_telecoms",
  "idtelecom", "telecomType", telecomTypeLabel, "mat_telecom_situations", "idtelecom") {

  def getAll(withEquipment: Boolean): Seq[TelecomOutput] = getAllMateriels(withEquipment)

  def getAll(contributorCode: Double, login: String, withEquipment: Boolean): Seq[TelecomOutput] =
    getAllMateriels(contributorCode, withEquipment)

  def get(id: Int): Option[TelecomOutput] = getMateriel(id)

  def getTelecomsWithType(typeId: Int): Seq[TelecomOutput] = getMaterielsWithType(typeId)

  def createTelecom(input: TelecomInput): (Int, Int) = createMateriel(Telecom.toTelecom(0, input))

  def updateTelecom(telecom: Telecom): Int = updateMateriel(telecom.id, telecom)

  def deleteTelecom(id: Int): Int = deleteMateriel(id)

  def createTelecomWithConnection(input: TelecomInput)(implicit connection: Connection): (Int, Int) =
    createMaterielWC(Telecom.toTelecom(0, input))

  /** The id of the modem of this serial number and supplier */
  def getBySerialNumber(serialNumber: String, provider: Int): Option[Int] =
    findBySerialNumber(serialNumber).filter(_.providerId.contains(provider)).map(_.id)

  /** Sets the asset number (the reference) of the modem of this serial number */
  def updateImmoBySerialNumber(serialNumber: String, immo: String): Int =
    findBySerialNumber(serialNumber).map(m => updateTelecom(m.copy(reference = Some(immo)))).getOrElse(0)
}
