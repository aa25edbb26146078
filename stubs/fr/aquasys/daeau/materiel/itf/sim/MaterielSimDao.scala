// Stand-in for the maker's SIM card DAO, on table mat_sims.
package fr.aquasys.daeau.materiel.itf.sim

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.SimInput
import fr.aquasys.daeau.materiel.domain.model.sim.{Sim, SimWithSubscription}
import fr.aquasys.daeau.materiel.domain.output.SimOutput
import fr.aquasys.daeau.materiel.itf.base.MaterielBaseDao
import fr.aquasys.daeau.materiel.itf.simSubscription.SimSubscriptionDao
import fr.aquasys.utils.MaterielUtils.simTypeLabel
import javax.inject.Inject
import play.api.db.Database

class MaterielSimDao @Inject()(database: Database, simSubscriptionDao: SimSubscriptionDao) extends MaterielBaseDao[Sim](
  database, "mat_sims", "idsim", "simType", simTypeLabel, "mat_sim_situations", "idsim", Seq("mat_sims_abonnements")) {

  def getAllSims(withEquipment: Boolean): Seq[SimOutput] = getAllMateriels(withEquipment)

  def getAllSims(contributorCode: Double, login: String, withEquipment: Boolean): Seq[SimOutput] =
    getAllMateriels(contributorCode, withEquipment)

  def getSim(id: Int): Option[SimOutput] = getMateriel(id)

  def getSimWithSubscription(id: Int): Option[SimWithSubscription] =
    getMateriel(id).map(sim => SimWithSubscription(sim, simSubscriptionDao.getAllSubscriptionBySim(id)))

  def getSimsWithType(typeId: Int): Seq[SimOutput] = getMaterielsWithType(typeId)

  def createSim(input: SimInput): (Int, Int) = createMateriel(Sim.toSim(0, input))

  def updateSim(sim: Sim): Int = updateMateriel(sim.id, sim)

  def deleteSim(id: Int): Int = deleteMateriel(id)

  /** The SIM of this serial number (its IMEI) */
  def getByImei(imei: String): Option[Sim] = findBySerialNumber(imei)

  /** Sets the asset number of the SIM of this serial number: a SIM has no reference field, so only its column holds it */
  def updateImmoBySerialNumber(serialNumber: String, immo: String): Int = database.withConnection { implicit connection =>
    SQL"UPDATE mat_sims SET reference = $immo WHERE numserie = $serialNumber".executeUpdate()
  }
}
