// Stand-in for the maker's SIM situation DAO, on mat_sim_situations.
package fr.aquasys.daeau.materiel.itf.sim

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.SimSituationInput
import fr.aquasys.daeau.materiel.domain.model.sim.SimSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database
import play.api.libs.json.Json
import play.api.libs.json.JodaWrites._

class SimSituationDao @Inject()(database: Database) extends SituationBaseDao[SimSituation, SimSituationInput](
  database, "mat_sim_situations", "idsim", "idSim", "mat_sims", "idsim") {

  def getSimSituations(idSim: Int): Seq[SimSituation] = getSituations(idSim)

  def getSimSituation(id: Int): Option[SimSituation] = getSituation(id)

  def getLastSimSituation(siteType: Int, siteCode: Int): Seq[SimSituation] = getLastSituation(siteType, siteCode)

  def getLastSimSituation(idSim: Int): Option[SimSituation] = getLastSituation(idSim)

  /** The controller calls it with `()` */

  /** Deletes the situation and the situations of the same SIM that its event made (the linked ones) */
  def deleteWithLinkedSimSituation(id: Int, simSituation: SimSituation): Int = database.withConnection { implicit connection =>
    SQL"""DELETE FROM mat_sim_situations WHERE id = $id OR (idsim = ${simSituation.idSim}
      AND codeevenement = ${simSituation.eventCode})""".executeUpdate()
  }

  def getAllMaintenanceSim: Seq[SimSituation] = getAllMaintenance

  /** Ends each situation that the job made and left open at the start of the SIM's next situation */
  def fillEmptySituation(idSim: Int, jobExecutionId: Int): Int = {
    val situations = getSimSituations(idSim).reverse
    situations.zip(situations.drop(1)).collect {
      case (situation, next) if situation.situationEndDate.isEmpty && situation.jobExecutionId.contains(jobExecutionId) =>
        database.withConnection { implicit connection =>
          SQL"""UPDATE mat_sim_situations SET datefin = ${next.situationDate.map(_.toDate)}, donnees = donnees ||
            CAST(${Json.obj("situationEndDate" -> next.situationDate).toString} AS jsonb) WHERE id = ${situation.id}""".executeUpdate()
        }
    }.sum
  }
}
