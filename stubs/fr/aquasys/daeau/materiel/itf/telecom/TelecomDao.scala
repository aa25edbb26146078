// Stand-in for the maker's telecom (modem) DAO, on table mat_telecoms.
package fr.aquasys.daeau.materiel.itf.telecom

import fr.aquasys.daeau.materiel.domain.Input.TelecomInput
import fr.aquasys.daeau.materiel.domain.model.telecom.Telecom
import fr.aquasys.daeau.materiel.domain.output.TelecomOutput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils.telecomTypeLabel
import javax.inject.Inject
import play.api.db.Database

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
}
