// Stand-in for the maker's equipment DAO, on table mat_equipements, and the links of an equipment to
// the materiel it holds, on mat_equipements_materiels.
package fr.aquasys.daeau.materiel.itf.equipment

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.{EquipmentInput, EquipmentWithMaterielsInput}
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.utils.MaterielUtils._
import javax.inject.Inject
import play.api.db.Database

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
}
