// Stand-in for the maker's SIM type DAO, on table mat_types_sims.
package fr.aquasys.daeau.materiel.itf.sim

import fr.aquasys.daeau.materiel.domain.model.sim.SimType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

class SimTypeDao @Inject()(database: Database) extends TypeBaseDao[SimType](database, "mat_types_sims", "materielType", "simType") {

  def getAllSimTypes: Seq[SimType] = getTypes(true)

  def getSimTypes: Seq[SimType] = getTypes(false)

  def getSimType(id: Int): Option[SimType] = getType(id)

  def createSimType(simType: SimType, user: String): (Int, Int) = createType(simType, user)

  def updateSimType(simType: SimType, user: String): Int = updateType(simType.materielType.get, simType, user)

  def deleteSimType(id: Int): Int = deleteType(id)

  /** The id of the SIM type of this name */
  def getByName(name: String): Option[Int] = findTypeByName(name).flatMap(_.materielType)

  def existByName(name: String): Boolean = findTypeByName(name).isDefined
}
