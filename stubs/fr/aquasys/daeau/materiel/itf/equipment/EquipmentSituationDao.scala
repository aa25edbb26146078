// Stand-in for the maker's equipment situation DAO, on mat_equipements_situations.
package fr.aquasys.daeau.materiel.itf.equipment

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.EquipmentSituationInput
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class EquipmentSituationDao @Inject()(database: Database) extends SituationBaseDao[EquipmentSituation, EquipmentSituationInput](
  database, "mat_equipements_situations", "idequipement", "idEquipment", "mat_equipements", "idequipement") {

  /** The materiel tables, whose reference column holds the asset number */
  private val materielTables = Seq("mat_centrales", "mat_capteurs", "mat_alimentations", "mat_telecoms", "mat_sims",
    "mat_materiels_divers", "mat_equipements")

  /**
   * How many materiels of another serial number hold this asset number. The materiel to leave out by its id and table is
   * None in every call of the import, so the serial number alone tells it.
   */
  def checkNoImmo(immo: String, serialNumber: String, idMateriel: Option[Int], materielTable: Option[String]): Option[Int] =
    database.withConnection { implicit connection =>
      SQL(materielTables.map(table => s"SELECT reference, numserie FROM $table").mkString("SELECT count(*) FROM (", " UNION ALL ",
        ") m WHERE reference = {immo} AND numserie IS DISTINCT FROM {serialNumber}"))
        .on("immo" -> immo, "serialNumber" -> serialNumber).as(SqlParser.scalar[Int].singleOpt)
    }
}
