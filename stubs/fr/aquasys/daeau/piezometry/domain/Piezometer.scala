// Stand-in for the maker's piezometer models: a stored piezometer as the import finds it, a piezometer
// to create with its network links, and an event on a piezometer (an intervention and its readings).
package fr.aquasys.daeau.piezometry.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.daeau.station.links.network.StationNetwork
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class Piezometer(id: Int, code: String, name: Option[String], nature: Option[String], designation: Option[String])

case class PiezometerWithLinks(code: Option[String], id: Option[Int] = None, name: Option[String] = None,
                               nature: Option[String] = None, creationDate: Option[DateTime] = None, townCode: Option[String] = None,
                               jobExecutionId: Option[Int] = None, updateLogin: Option[String] = None,
                               updateDate: Option[DateTime] = None, networks: Option[Seq[StationNetwork]] = None,
                               designation: Option[String] = None)

case class PiezometerEvent(idPiezometer: Int, number: Int, date: Option[DateTime], volt: Option[Double], ns: Option[String],
                           nc: Option[String], comment: Option[String], chgtpiles: Option[Boolean], graph: Option[Boolean],
                           bankExport: Option[Boolean], eventType: Option[String], problem: Option[String], solution: Option[String],
                           eventHour: Option[DateTime], razstation: Option[Boolean], valeurcalee: Option[Double],
                           sondeTemperature: Option[Double], centralTemperature: Option[Double], contactCode: Option[Int],
                           closeDate: Option[DateTime], campaignCode: Option[Int], updateDate: Option[DateTime],
                           updateLogin: Option[String], startDate: Option[DateTime], endDate: Option[DateTime], params: Option[String],
                           downloadData: Option[Boolean], transmissionPowerSupplyUpdate: Option[Boolean],
                           transmissionTest: Option[Boolean], calibrationUpdate: Option[Boolean],
                           sensorPowerSupplyUpdate: Option[Boolean], transmissionPowerSupplyReplacementDate: Option[DateTime],
                           sensorVoltage: Option[Double], sensorPowerSupplyReplacementDate: Option[DateTime],
                           replaceDesiccant: Option[Boolean], replaceORings: Option[Boolean], firmwareUpdate: Option[Boolean],
                           operatorComment: Option[String], jobExecutionId: Option[Int])

object PiezometerEvent {
  implicit val piezometerEventFormat: OFormat[PiezometerEvent] = Jsonx.formatCaseClass[PiezometerEvent]
}
