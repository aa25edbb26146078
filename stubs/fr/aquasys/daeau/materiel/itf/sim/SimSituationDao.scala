// Stand-in for the maker's SIM situation DAO, on mat_sim_situations.
package fr.aquasys.daeau.materiel.itf.sim

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.SimSituationInput
import fr.aquasys.daeau.materiel.domain.model.sim.SimSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class SimSituationDao @Inject()(database: Database) extends SituationBaseDao[SimSituation, SimSituationInput](
  database, "mat_sim_situations", "idsim", "idSim", "mat_sims", "idsim") {

  def getSimSituations(idSim: Int): Seq[SimSituation] = getSituations(idSim)

  def getSimSituation(id: Int): Option[SimSituation] = getSituation(id)

  def getLastSimSituation(siteType: Int, siteCode: Int): Seq[SimSituation] = getLastSituation(siteType, siteCode)

  def getLastSimSituation(idSim: Int): Option[SimSituation] = getLastSituation(idSim)

  /** Deletes the situation and the situations of the same SIM that its event made (the linked ones) */
  def deleteWithLinkedSimSituation(id: Int, simSituation: SimSituation): Int = database.withConnection { implicit connection =>
    SQL"""DELETE FROM mat_sim_situations WHERE id = $id OR (idsim = ${simSituation.idSim}
      AND codeevenement = ${simSituation.eventCode})""".executeUpdate()
  }

  def getAllMaintenanceSim: Seq[SimSituation] = getAllMaintenance
}
