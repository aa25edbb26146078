// Stand-in for the maker's equipment type DAO, on table mat_types_equipements.
package fr.aquasys.daeau.materiel.itf.equipment

import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.itf.base.TypeBaseDao
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

class EquipmentTypeDao @Inject()(database: Database)
  extends TypeBaseDao[EquipmentType](database, "mat_types_equipements", "materielType", "equipmentType") {

  def getEquipmentType(id: Int): Option[EquipmentType] = getType(id)

  def createEquipmentTypeWC(equipmentType: EquipmentType, user: String)(implicit connection: Connection): (Int, Int) =
    createTypeWC(equipmentType, user)

  /** The type of this name, of the supplier when one is given */
  def findByName(name: String, provider: Option[Int]): Option[Int] =
    getTypes(true).find(t => t.name.contains(name) && provider.forall(t.provider.contains)).flatMap(_.materielType)
}
