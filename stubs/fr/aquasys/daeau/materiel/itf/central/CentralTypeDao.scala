// Stand-in for the maker's central type DAO, on table mat_types_centrales.
package fr.aquasys.daeau.materiel.itf.central

import fr.aquasys.daeau.materiel.domain.model.central.CentralType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

class CentralTypeDao @Inject()(database: Database)
  extends TypeBaseDao[CentralType](database, "mat_types_centrales", "materielType", "centralType") {

  def getAllCentralTypes(): Seq[CentralType] = getTypes(true)

  def getCentralTypes(): Seq[CentralType] = getTypes(false)

  def getCentralType(id: Int): Option[CentralType] = getType(id)

  def createCentralType(centralType: CentralType, user: String): (Int, Int) = createType(centralType, user)

  def updateCentralType(centralType: CentralType, user: String): Int = updateType(centralType.materielType.get, centralType, user)

  def deleteCentralType(id: Int): Int = deleteType(id)

  /** The type of this name, of the supplier when one is given */
  def findByName(name: String, provider: Option[Int]): Option[Int] =
    getTypes(true).find(t => t.name.contains(name) && provider.forall(t.provider.contains)).flatMap(_.materielType)
}
