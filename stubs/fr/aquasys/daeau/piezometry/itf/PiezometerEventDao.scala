// Stand-in for the maker's piezometer event DAO, on table piezometres_evenements (the event's key
// columns and the whole event as JSON).
package fr.aquasys.daeau.piezometry.itf

import anorm._
import fr.aquasys.daeau.piezometry.domain.PiezometerEvent
import org.joda.time.DateTime
import play.api.libs.json.Json

import java.sql.Connection

class PiezometerEventDao {

  /** Inserts an event with only its type, date and comment, answers the rows inserted */
  def insertEventLigthWC(idPiezometer: Int, eventType: String, date: Option[DateTime], comment: String, jobExecutionId: Option[Long],
                         connection: Connection): Int =
    SQL"""INSERT INTO piezometres_evenements (idpiezo, typeevenement, dateevenement, commentaire, idjob, datemaj)
      VALUES ($idPiezometer, $eventType, ${date.map(_.toDate)}, $comment, $jobExecutionId, ${DateTime.now.toDate})"""
      .executeUpdate()(connection)

  /** Inserts the event, answers its new id */
  def insertWC(event: PiezometerEvent, user: String)(implicit connection: Connection): Int =
    SQL"""INSERT INTO piezometres_evenements (idpiezo, typeevenement, dateevenement, commentaire, idjob, donnees, loginmaj, datemaj)
      VALUES (${event.idPiezometer}, ${event.eventType}, ${event.date.map(_.toDate)}, ${event.comment}, ${event.jobExecutionId},
      CAST(${Json.toJson(event).toString} AS jsonb), $user, ${DateTime.now.toDate})""".executeInsert(SqlParser.scalar[Int].single)
}
