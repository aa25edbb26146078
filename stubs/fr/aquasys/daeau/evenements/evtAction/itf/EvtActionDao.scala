// Stand-in for the maker's event action DAO, on table evenements_actions.
package fr.aquasys.daeau.evenements.evtAction.itf

import anorm._
import fr.aquasys.daeau.evenements.evtAction.input.EvtActionInput
import org.joda.time.DateTime

import java.sql.Connection

class EvtActionDao {

  /** Inserts the action (by the user when given), answers the rows inserted */
  def createWC(action: EvtActionInput, user: Option[String] = None)(implicit connection: Connection): Int =
    SQL"""INSERT INTO evenements_actions (idstation, idevenement, codeaction, codesolution, valeur, commentaire, idjob, loginmaj, datemaj)
      VALUES (${action.idStation}, ${action.idEvent}, ${action.actionCode}, ${action.solutionCode}, ${action.value}, ${action.comment},
      ${action.jobExecutionId}, ${user.orElse(action.updateLogin)}, ${action.updateDate.getOrElse(DateTime.now).toDate})""".executeUpdate()
}
