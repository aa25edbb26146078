// Stand-in for the maker's various materiel type DAO, on table mat_types_materiels_divers.
package fr.aquasys.daeau.materiel.itf.variousMateriel

import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

class VariousMaterielTypeDao @Inject()(database: Database)
  extends TypeBaseDao[VariousMaterielType](database, "mat_types_materiels_divers", "materielType", "variousMaterielType") {

  def getVariousMaterielType(id: Int): Option[VariousMaterielType] = getType(id)

  def createVariousMaterielType(variousMaterielType: VariousMaterielType, user: String): (Int, Int) = createType(variousMaterielType, user)

  /** The type of this name, of the supplier when one is given */
  def findByName(name: String, provider: Option[Int]): Option[Int] =
    getTypes(true).find(t => t.name.contains(name) && provider.forall(t.provider.contains)).flatMap(_.materielType)
}
