// Stand-in for the maker's subscription (telephone line) DAO, on table mat_abonnements: a line is
// active until its closing date.
package fr.aquasys.daeau.materiel.itf.subscription

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.SubscriptionInput
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.Json

class SubscriptionDao @Inject()(database: Database) {

  private def byLine(numLine: String, active: Boolean): Option[Int] = database.withConnection { implicit connection =>
    SQL"""SELECT id FROM mat_abonnements WHERE numligne = $numLine
      AND (datefermeture IS NULL OR datefermeture > now()) = $active ORDER BY id DESC LIMIT 1""".as(SqlParser.scalar[Int].singleOpt)
  }

  /** The active subscription of the line */
  def getByNoLigneActive(numLine: String): Option[Int] = byLine(numLine, active = true)

  /** The last closed subscription of the line */
  def getByNoLigneInActive(numLine: String): Option[Int] = byLine(numLine, active = false)

  /** Inserts the subscription, answers (new id, rows inserted) */
  def create(input: SubscriptionInput): (Int, Int) = database.withConnection { implicit connection =>
    (SQL"""INSERT INTO mat_abonnements (numligne, datefermeture, idjob, gestionnaire, donnees, datemaj) VALUES (${input.numLine},
      ${input.closingDate.map(_.toDate)}, ${input.jobExecutionId}, ${input.administrator}, CAST(${Json.toJson(input).toString} AS jsonb),
      ${DateTime.now.toDate})""".executeInsert(SqlParser.scalar[Int].single), 1)
  }
}
