// Stand-in for the maker's telecom (modem) type DAO, on table mat_types_telecoms.
package fr.aquasys.daeau.materiel.itf.telecom

import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

class TelecomTypeDao @Inject()(database: Database)
  extends TypeBaseDao[TelecomType](database, "mat_types_telecoms", "materielType", "telecomType") {

  def getAllTelecomTypes: Seq[TelecomType] = getTypes(true)

  def getTelecomTypes: Seq[TelecomType] = getTypes(false)

  def getTelecomType(id: Int): Option[TelecomType] = getType(id)

  def createTelecomType(telecomType: TelecomType, user: String): (Int, Int) = createType(telecomType, user)

  def updateTelecomType(telecomType: TelecomType, user: String): Int = updateType(telecomType.materielType.get, telecomType, user)

  def deleteTelecomType(id: Int): Int = deleteType(id)

  /** The type of this name, of the supplier when one is given */
  def findByName(name: String, provider: Option[Int]): Option[Int] =
    getTypes(true).find(t => t.name.contains(name) && provider.forall(t.provider.contains)).flatMap(_.materielType)
}
