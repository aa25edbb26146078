// Stand-in for the maker's telecom situation DAO, on mat_telecom_situations.
package fr.aquasys.daeau.materiel.itf.telecom

import fr.aquasys.daeau.materiel.domain.Input.TelecomSituationInput
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class TelecomSituationDao @Inject()(database: Database) extends SituationBaseDao[TelecomSituation, TelecomSituationInput](
  database, "mat_telecom_situations", "idtelecom", "idTelecom", "mat_telecoms", "idtelecom") {

  def getTelecomSituations(idTelecom: Int): Seq[TelecomSituation] = getSituations(idTelecom)

  def getTelecomSituation(id: Int): Option[TelecomSituation] = getSituation(id)

  /** The telecoms whose last situation is on this site */
  def getLastTelecomSituation(siteCode: Int, siteType: Int): Seq[TelecomSituation] = getLastSituation(siteType, siteCode)

  def getLastTelecomSituation(idTelecom: Int): Option[TelecomSituation] = getLastSituation(idTelecom)

  def getAllMaintenanceTelecom: Seq[TelecomSituation] = getAllMaintenance
}
