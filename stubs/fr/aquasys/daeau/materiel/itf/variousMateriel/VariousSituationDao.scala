// Stand-in for the maker's various materiel situation DAO, on mat_materiels_divers_situations.
package fr.aquasys.daeau.materiel.itf.variousMateriel

import fr.aquasys.daeau.materiel.domain.Input.VariousSituationInput
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class VariousSituationDao @Inject()(database: Database) extends SituationBaseDao[VariousSituation, VariousSituationInput](
  database, "mat_materiels_divers_situations", "idmaterieldivers", "idVariousMateriel", "mat_materiels_divers", "idmaterieldivers") {

  def getAllMaintenanceVarious: Seq[VariousSituation] = getAllMaintenance
}
