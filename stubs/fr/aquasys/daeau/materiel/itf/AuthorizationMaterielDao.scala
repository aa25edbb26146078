// Stand-in for the maker's materiel rights DAO, on the materiel tables of schema.sql.
package fr.aquasys.daeau.materiel.itf

import anorm._
import fr.aquasys.daeau.user.itf.UserDao
import javax.inject.Inject
import play.api.db.Database

class AuthorizationMaterielDao @Inject()(database: Database, userDao: UserDao) {

  /** Materiel tables and their id columns, by the materiel code that checkReference receives */
  val materielTables: Map[Int, (String, String)] = Map(1 -> ("mat_centrales", "idcentrale"),
    2 -> ("mat_alimentations", "idalimentation"), 3 -> ("mat_capteurs", "idcapteur"),
    4 -> ("mat_sims", "idsim"), 5 -> ("mat_materiels_divers", "idmaterieldivers"),
    6 -> ("mat_telecoms", "idtelecom"), 7 -> ("mat_equipements", "idequipement"))

  /**
    * A user may see a materiel when he is admin, when he manages it (its administrator is his contributor
    * code), or when one of its situations was made by his contributor.
    */
  def checkMateriel(id: Int, administrator: Option[Int], login: String, situationTable: String,
                    situationColumn: String, materielColumn: String): Boolean = userDao.get(login) match {
    case Some(user) if user.isAdmin.contains("1") => true
    case Some(user) => user.contributorCode.exists { code =>
      administrator.exists(_.toDouble == code) || database.withConnection { implicit connection =>
        SQL(s"SELECT count(*) FROM $situationTable WHERE $situationColumn = {id} AND gestionnaire = {code}")
          .on("id" -> id, "code" -> code).as(SqlParser.scalar[Int].single) > 0
      }
    }
    case None => false
  }

  /** True when another materiel of the family already has this reference */
  def checkReference(reference: String, materielCode: Int, id: Option[Int] = None): Boolean = {
    val (table, idColumn) = materielTables(materielCode)
    database.withConnection { implicit connection =>
      SQL(s"SELECT count(*) FROM $table WHERE reference = {reference} AND $idColumn <> {id}")
        .on("reference" -> reference, "id" -> id.getOrElse(-1)).as(SqlParser.scalar[Int].single) > 0
    }
  }

  /** True when the materiel belongs to an equipment */
  def isEquipment(materielTypeLabel: String, id: Int): Boolean = database.withConnection { implicit connection =>
    SQL"SELECT count(*) FROM mat_equipements_materiels WHERE typemateriel = $materielTypeLabel AND idmateriel = $id"
      .as(SqlParser.scalar[Int].single) > 0
  }

  /** True when a materiel of any family has this serial number */
  def isSerialNumberExist(serialNumber: String): Boolean = materielTables.values.exists { case (table, _) =>
    database.withConnection { implicit connection =>
      SQL(s"SELECT count(*) FROM $table WHERE numserie = {serialNumber}").on("serialNumber" -> serialNumber)
        .as(SqlParser.scalar[Int].single) > 0
    }
  }
}
