// Stand-in for the maker's equipment type: the parts that an equipment of the type holds (their
// types, and whether each family is integrated), with the fields the import reads.
package fr.aquasys.daeau.materiel.domain.model.equipment

import play.api.libs.json._

case class EquipmentType(materielType: Option[Int], name: Option[String], provider: Option[Int], warrantyTime: Option[Int],
                         centralType: Option[Int], sensorType: Option[Int], powerSupplyType: Option[Int],
                         telecomType: Option[Int], variousMaterielType: Option[Int], centralIntegrated: Option[Boolean],
                         sensorIntegrated: Option[Boolean], telecomIntegrated: Option[Boolean],
                         powerSupplyIntegrated: Option[Boolean], variousMaterielIntegrated: Option[Boolean],
                         simIntegrated: Option[Boolean])

object EquipmentType {
  implicit val equipmentTypeFormat: OFormat[EquipmentType] = Json.format[EquipmentType]
}
