// Stand-in for the maker's SIM subscription DAO, on table mat_sims_abonnements: which subscription
// (telephone line) a SIM holds, from a start date to an end date.
package fr.aquasys.daeau.materiel.itf.simSubscription

import anorm.SqlParser.{get => col}
import anorm._
import fr.aquasys.daeau.materiel.domain.model.sim.SimSubscription
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import java.util.Date

class SimSubscriptionDao @Inject()(database: Database) {
  private def date(column: String) = col[Option[Date]](column).map(_.map(new DateTime(_)))
  private val parser = (col[Int]("idsim") ~ col[Int]("idabonnement") ~ date("datedebut") ~ date("datefin") ~
    col[Option[String]]("commentaire") ~ col[Option[Int]]("idjob") ~ date("datemaj") ~ col[Option[String]]("loginmaj") ~
    col[Option[Int]]("gestionnaire")).map {
    case idSim ~ idSubscription ~ start ~ end ~ comment ~ job ~ updateDate ~ updateLogin ~ administrator =>
      SimSubscription(idSim, idSubscription, start, end, comment, job, updateDate, updateLogin, administrator)
  }
  private val columns = "idsim, idabonnement, datedebut, datefin, commentaire, idjob, datemaj, loginmaj, gestionnaire"
  private val select = s"SELECT $columns FROM mat_sims_abonnements"
  private val order = "datedebut DESC NULLS LAST, id DESC"

  def create(simSubscription: SimSubscription): Int = database.withConnection { implicit connection =>
    SQL("INSERT INTO mat_sims_abonnements (idsim, idabonnement, datedebut, datefin, commentaire, idjob, datemaj, loginmaj, " +
      "gestionnaire) VALUES ({idSim}, {idSubscription}, {start}, {end}, {comment}, {job}, {updateDate}, {updateLogin}, {administrator})")
      .on("idSim" -> simSubscription.idSim, "idSubscription" -> simSubscription.idSubscription,
        "start" -> simSubscription.startDate.map(_.toDate), "end" -> simSubscription.endDate.map(_.toDate),
        "comment" -> simSubscription.comment, "job" -> simSubscription.jobExecutionId,
        "updateDate" -> simSubscription.updateDate.getOrElse(DateTime.now).toDate, "updateLogin" -> simSubscription.updateLogin,
        "administrator" -> simSubscription.administrator).executeUpdate()
  }

  /** Ends, now, the last subscription of the SIM that is not ended */
  def closeLastSubscription(idSim: Int): Int = database.withConnection { implicit connection =>
    SQL(s"UPDATE mat_sims_abonnements SET datefin = {now}, datemaj = {now} WHERE id = (SELECT id FROM mat_sims_abonnements " +
      s"WHERE idsim = {idSim} AND datefin IS NULL ORDER BY $order LIMIT 1)")
      .on("now" -> DateTime.now.toDate, "idSim" -> idSim).executeUpdate()
  }

  def delete(idSim: Int, idSubscription: Int): Int = database.withConnection { implicit connection =>
    SQL"DELETE FROM mat_sims_abonnements WHERE idsim = $idSim AND idabonnement = $idSubscription".executeUpdate()
  }

  /** The last SIM of each subscription */
  def getAllLastSituation: Seq[SimSubscription] = database.withConnection { implicit connection =>
    SQL(s"SELECT DISTINCT ON (idabonnement) $columns FROM mat_sims_abonnements ORDER BY idabonnement, $order").as(parser.*)
  }

  def getAllSimBySubscription(idSubscription: Int): Seq[SimSubscription] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE idabonnement = {id} ORDER BY $order").on("id" -> idSubscription).as(parser.*)
  }

  def getAllSubscriptionBySim(idSim: Int): Seq[SimSubscription] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE idsim = {id} ORDER BY $order").on("id" -> idSim).as(parser.*)
  }

  /** The last SIM that holds the subscription */
  def getSimBySubscription(idSubscription: Int): Option[SimSubscription] = getAllSimBySubscription(idSubscription).headOption
}
