/*
 * Reads and inserts rows of mat_equipements_photos, mapping them to EquipmentPicture through an
 * Anorm macro parser bound to the four column names.
 */
package dao.itf.equipment.assignment

import anorm._
import domain.EquipmentPicture
import javax.inject.Inject
import play.api.db.Database

/** The picture rows of the equipment, on table mat_equipements_photos */
class EquipmentInstallationAssignmentDao @Inject()(database: Database) {
  /**
   * The column names are given in the same order as EquipmentPicture's fields.
   */
  private val parser = Macro.parser[EquipmentPicture]("id", "idequipement", "emplacement", "commentaire")
  private val select = "SELECT id, idequipement, emplacement, commentaire FROM mat_equipements_photos"

  /**
   * Returns an empty Seq when the equipment has no pictures.
   */
  def getEquipmentPicturesId(equipmentId: Int): Seq[EquipmentPicture] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE idequipement = {id} ORDER BY id").on("id" -> equipmentId).as(parser.*)
  }

  def getEquipmentsPictures(): Seq[EquipmentPicture] = database.withConnection { implicit connection =>
    SQL(s"$select ORDER BY id").as(parser.*)
  }

  /**
   * The id is left to the database; the result is the inserted row count, not the new id.
   */
  def createEquipmentPicture(picture: EquipmentPicture): Int = database.withConnection { implicit connection =>
    SQL"""INSERT INTO mat_equipements_photos (idequipement, emplacement, commentaire)
      VALUES (${picture.equipmentId}, ${picture.location}, ${picture.comment})""".executeUpdate()
  }
}
