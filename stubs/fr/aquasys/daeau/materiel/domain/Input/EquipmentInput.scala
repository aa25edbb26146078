// Stand-in for the maker's equipment inputs: an equipment (its fields in the order the import builds
// them), and an equipment with the ids of the materiel it holds, by family.
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class EquipmentInput(id: Option[Int], equipmentType: Option[Int], centralIntegrated: Option[Boolean],
                          sensorIntegrated: Option[Boolean], telecomIntegrated: Option[Boolean],
                          powerSupplyIntegrated: Option[Boolean], variousMaterielIntegrated: Option[Boolean],
                          comment: Option[String], purchaseDate: Option[DateTime], warrantyTime: Option[Int],
                          manufactureDate: Option[DateTime], providerId: Option[Int], serialNumber: Option[String],
                          administrator: Option[Int], updateDate: Option[DateTime], updateLogin: Option[String],
                          simIntegrated: Option[Boolean], networkCode: Option[Int], reference: Option[String],
                          supplyDuration: Option[Int], manufacturerId: Option[Long], jobExecutionId: Option[Int])

object EquipmentInput {
  implicit val equipmentInputFormat: OFormat[EquipmentInput] = Json.format[EquipmentInput]
}

case class EquipmentWithMaterielsInput(equipment: EquipmentInput, centrals: Seq[Int] = Nil, sensors: Seq[Int] = Nil,
                                       powerSupplies: Seq[Int] = Nil, telecoms: Seq[Int] = Nil,
                                       variousMateriels: Seq[Int] = Nil, sims: Seq[Int] = Nil,
                                       jobExecutionId: Option[Int] = None)

object EquipmentWithMaterielsInput {
  implicit val equipmentWithMaterielsInputFormat: OFormat[EquipmentWithMaterielsInput] =
    Json.using[Json.WithDefaultValues].format[EquipmentWithMaterielsInput]
}
