// Stand-in for the maker's event solution DAO and its solution, on table evenements_solutions: the
// solution codes of the event actions, by the rule that names them.
package fr.aquasys.daeau.evenements.evtSolutions.itf

import anorm._
import javax.inject.Inject
import play.api.db.Database

case class EvtSolution(codesolution: Int, rule: String, label: Option[String])

class EvtSolutionsDao @Inject()(database: Database) {

  def getByRègle(rule: String): Option[EvtSolution] = database.withConnection { implicit connection =>
    SQL"SELECT codesolution, regle, libelle FROM evenements_solutions WHERE regle = $rule ORDER BY codesolution LIMIT 1"
      .as((SqlParser.int("codesolution") ~ SqlParser.str("regle") ~ SqlParser.get[Option[String]]("libelle")).map {
        case code ~ rule ~ label => EvtSolution(code, rule, label)
      }.singleOpt)
  }
}
