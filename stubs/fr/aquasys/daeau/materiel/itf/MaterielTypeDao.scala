// Stand-in for the maker's materiel referential DAO (MAT_TYPES): the codes of each referential list
// (MAT_SITUATIONS.CODEETAT, MAT_TELECOM.TYPE, MAT_ABONNEMENT.TYPE...) and their labels, on table mat_types.
package fr.aquasys.daeau.materiel.itf

import anorm._
import javax.inject.Inject
import play.api.db.Database

class MaterielTypeDao @Inject()(database: Database) {

  /** The code of the label in the list */
  def getId(list: String, label: String): Option[Int] = database.withConnection { implicit connection =>
    SQL"SELECT id FROM mat_types WHERE code = $list AND libelle = $label ORDER BY id LIMIT 1".as(SqlParser.scalar[Int].singleOpt)
  }

  def exist(list: String, label: String): Boolean = getId(list, label).isDefined
}
