// Stand-in for the maker's various materiel DAO, on table mat_materiels_divers.
package fr.aquasys.daeau.materiel.itf.variousMateriel

import fr.aquasys.daeau.materiel.domain.Input.VariousMaterielInput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils.variousMaterielTypeLabel
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

class MaterielVariousMaterielDao @Inject()(database: Database) extends MaterielBaseDao[VariousMaterielInput](database,
  "mat_materiels_divers", "idmaterieldivers", "materielType", variousMaterielTypeLabel, "mat_materiels_divers_situations",
  "idmaterieldivers") {

  def createVariousMateriel(input: VariousMaterielInput): (Int, Int) = createMateriel(input)

  def createVariousMaterielWithConnection(input: VariousMaterielInput)(implicit connection: Connection): (Int, Int) =
    createMaterielWC(input)

  /** The id of the various materiel of this serial number, of the supplier when one is given */
  def findBySerialNumber(serialNumber: String, provider: Option[Int]): Option[Int] =
    findBySerialNumber(serialNumber).filter(m => provider.forall(m.providerId.contains)).flatMap(_.id)

  /** Sets the asset number (the reference) of the various materiel of this serial number */
  def updateImmoBySerialNumber(serialNumber: String, immo: String): Int =
    findBySerialNumber(serialNumber).map(m => updateMateriel(m.id.get, m.copy(reference = Some(immo)))).getOrElse(0)
}
