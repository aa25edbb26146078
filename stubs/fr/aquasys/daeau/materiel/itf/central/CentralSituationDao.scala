// Stand-in for the maker's central situation DAO, on mat_centrales_situations.
package fr.aquasys.daeau.materiel.itf.central

import fr.aquasys.daeau.materiel.domain.Input.CentralSituationInput
import fr.aquasys.daeau.materiel.domain.model.central.CentralSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class CentralSituationDao @Inject()(database: Database) extends SituationBaseDao[CentralSituation, CentralSituationInput](
  database, "mat_centrales_situations", "idcentrale", "idCentral", "mat_centrales", "idcentrale") {

  def getCentralSituations(idCentral: Int): Seq[CentralSituation] = getSituations(idCentral)

  def getCentralSituation(id: Int): Option[CentralSituation] = getSituation(id)

  def getLastCentralSituation(siteType: Int, siteCode: Int): Seq[CentralSituation] = getLastSituation(siteType, siteCode)

  def getLastCentralSituation(idCentral: Int): Option[CentralSituation] = getLastSituation(idCentral)

  def getAllMaintenanceCentral: Seq[CentralSituation] = getAllMaintenance
}
