// Stand-in for the maker's various materiel type and various materiel situation.
package fr.aquasys.daeau.materiel.domain.model.variousMateriel

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class VariousMaterielType(materielType: Option[Int], name: Option[String], provider: Option[Int], comment: Option[String],
                               manufacturerId: Option[Int], warrantyTime: Option[Int])

object VariousMaterielType {
  implicit val variousMaterielTypeFormat: OFormat[VariousMaterielType] = Json.format[VariousMaterielType]
}

case class VariousSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String], idVariousMateriel: Int,
                            statusCode: Option[Int], comment: Option[String], situationDate: Option[DateTime],
                            situationEndDate: Option[DateTime], eventCode: Option[Int], campaignCode: Option[Int],
                            jobExecutionId: Option[Int], administrator: Option[Int], idEquipment: Option[Int])

object VariousSituation {
  implicit val variousSituationFormat: OFormat[VariousSituation] = Json.format[VariousSituation]
}
