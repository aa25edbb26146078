// Stand-in for the maker's equipment DAO, on table mat_equipements, and the links of an equipment to
// the materiel it holds, on mat_equipements_materiels.
package fr.aquasys.daeau.materiel.itf.equipment

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.{EquipmentInput, EquipmentMaterielDetailInput, EquipmentWithMaterielsInput}
import fr.aquasys.daeau.materiel.domain.model.equipment.Equipment
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import java.sql.Connection

class MaterielEquipmentDao @Inject()(database: Database) extends MaterielBaseDao[EquipmentInput](database, "mat_equipements",
  "idequipement", "equipmentType", "equipment", "mat_equipements_situations", "idequipement") {

  def getEquipment(id: Int): Option[EquipmentInput] = getMateriel(id)

  /** Updates the equipment and replaces its links to the materiel, answers the rows updated */
  def updateEquipment(id: Int, input: EquipmentWithMaterielsInput): Int = {
    val result = updateMateriel(id, input.equipment)
    if (result > 0) database.withTransaction { implicit connection =>
      SQL"DELETE FROM mat_equipements_materiels WHERE idequipement = $id".executeUpdate()
      Seq(centralTypeLabel -> input.centrals, sensorTypeLabel -> input.sensors, powerSupplyTypeLabel -> input.powerSupplies,
        telecomTypeLabel -> input.telecoms, variousMaterielTypeLabel -> input.variousMateriels, simTypeLabel -> input.sims)
        .foreach { case (label, ids) => ids.foreach(idMateriel =>
          SQL"INSERT INTO mat_equipements_materiels (idequipement, typemateriel, idmateriel) VALUES ($id, $label, $idMateriel)"
            .executeUpdate())
        }
    }
    result
  }

  /** Inserts the equipment (its update login and date when given), answers (new id, rows inserted) */
  def createEquipmentWC(input: EquipmentInput, user: Option[String], date: Option[DateTime])(implicit connection: Connection): (Int, Int) =
    createMaterielWC(input.copy(updateLogin = user.orElse(input.updateLogin), updateDate = date.orElse(input.updateDate)))

  /** Inserts the equipment and its links to the materiel it holds, answers (new id, its serial number) */
  def create(input: EquipmentWithMaterielsInput, user: Option[String], date: Option[DateTime]): (Int, String) =
    database.withTransaction { implicit connection =>
      val (id, _) = createEquipmentWC(input.equipment, user, date)
      Seq(centralTypeLabel -> input.centrals, sensorTypeLabel -> input.sensors, powerSupplyTypeLabel -> input.powerSupplies,
        telecomTypeLabel -> input.telecoms, variousMaterielTypeLabel -> input.variousMateriels, simTypeLabel -> input.sims)
        .foreach { case (label, ids) => ids.foreach(idMateriel =>
          insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, label, idMateriel, input.jobExecutionId)))
        }
      (id, input.equipment.serialNumber.getOrElse(""))
    }

  /** Links a materiel to the equipment that holds it */
  def insertEquipmentDetailWC(detail: EquipmentMaterielDetailInput)(implicit connection: Connection): Int =
    SQL"""INSERT INTO mat_equipements_materiels (idequipement, typemateriel, idmateriel)
      VALUES (${detail.idEquipment}, ${detail.materielType}, ${detail.idMateriel})""".executeUpdate()

  /** The equipment of this serial number and type (any type for 0) */
  def getBySerialNumber(serialNumber: String, equipmentType: Int): Option[Equipment] =
    findBySerialNumber(serialNumber).filter(e => equipmentType == 0 || e.equipmentType.contains(equipmentType))
      .map(e => Equipment(e.id.get, e))

  /** Sets the asset number (the reference) of the equipment of this serial number */
  def updateImmoBySerialNumber(serialNumber: String, immo: String): Int =
    findBySerialNumber(serialNumber).map(e => updateMateriel(e.id.get, e.copy(reference = Some(immo)))).getOrElse(0)
}
