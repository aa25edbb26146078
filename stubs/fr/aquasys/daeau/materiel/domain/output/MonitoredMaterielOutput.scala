// Stand-in for the maker's monitored materiel answer: one materiel and the situation that places it.
package fr.aquasys.daeau.materiel.domain.output

import fr.aquasys.daeau.materiel.domain.model.central.CentralSituation
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorSituation
import fr.aquasys.daeau.materiel.domain.model.sim.SimSituation
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.aquasys.utils.MaterielUtils._
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class MonitoredMaterielOutput(materielType: String, idMateriel: Int, idSituation: Int, siteType: Option[Int],
                                   siteCode: Option[Int], siteName: Option[String], statusCode: Option[Int],
                                   situationDate: Option[DateTime], administrator: Option[Int])

object MonitoredMaterielOutput {
  implicit val monitoredMaterielOutputFormat: OFormat[MonitoredMaterielOutput] = Json.format[MonitoredMaterielOutput]

  /** The situations of every family share their fields but the materiel id, named after the family */
  private def fromSituation[T](materielType: String, materielField: String, situation: T)(implicit writes: OWrites[T]) = {
    val json = Json.toJsObject(situation)
    (json + ("materielType" -> JsString(materielType)) + ("idMateriel" -> json(materielField)) + ("idSituation" -> json("id")))
      .as[MonitoredMaterielOutput]
  }

  def toMonitoredMaterielOutputFromCentral(situation: CentralSituation): MonitoredMaterielOutput =
    fromSituation(centralTypeLabel, "idCentral", situation)

  def toMonitoredMaterielOutputFromSensor(situation: SensorSituation): MonitoredMaterielOutput =
    fromSituation(sensorTypeLabel, "idSensor", situation)

  def toMonitoredMaterielOutputFromPowerSuplly(situation: PowerSupplySituation): MonitoredMaterielOutput =
    fromSituation(powerSupplyTypeLabel, "idPowerSupply", situation)

  def toMonitoredMaterielOutputFromTelecom(situation: TelecomSituation): MonitoredMaterielOutput =
    fromSituation(telecomTypeLabel, "idTelecom", situation)

  def toMonitoredMaterielOutputFromSim(situation: SimSituation): MonitoredMaterielOutput =
    fromSituation(simTypeLabel, "idSim", situation)

  def toMonitoredMaterielOutputFromVarious(situation: VariousSituation): MonitoredMaterielOutput =
    fromSituation(variousMaterielTypeLabel, "idVariousMateriel", situation)
}
