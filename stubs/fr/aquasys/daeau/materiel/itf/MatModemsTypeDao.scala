// Stand-in for the maker's modem type DAO, on table mat_types_modems.
package fr.aquasys.daeau.materiel.itf

import anorm._
import javax.inject.Inject
import play.api.db.Database

class MatModemsTypeDao @Inject()(database: Database) {

  /** The modem type of this name and supplier (any supplier for 0) */
  def findByName(name: String, provider: Int): Option[Int] = database.withConnection { implicit connection =>
    SQL"""SELECT id FROM mat_types_modems WHERE nom = $name AND ($provider = 0 OR fournisseur = $provider)
      ORDER BY id LIMIT 1""".as(SqlParser.scalar[Int].singleOpt)
  }
}
