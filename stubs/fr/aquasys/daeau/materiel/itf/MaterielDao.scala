// Stand-in for the maker's materiel DAO: what spans every materiel family (the purge of the materiel
// that an import job created).
package fr.aquasys.daeau.materiel.itf

import anorm._
import javax.inject.Inject
import play.api.db.Database

class MaterielDao @Inject()(database: Database) {

  /** The tables whose rows carry the id of the job that made them, the situations and links before their materiel */
  private val jobTables = Seq("mat_centrales_situations", "mat_capteurs_situations", "mat_batteries_situations",
    "mat_telecom_situations", "mat_sim_situations", "mat_equipements_situations", "mat_materiels_divers_situations",
    "mat_abonnements_situations", "mat_sims_abonnements", "mat_centrales_voies", "mat_centrales", "mat_capteurs",
    "mat_alimentations", "mat_telecoms", "mat_sims", "mat_materiels_divers", "mat_equipements", "mat_abonnements")

  /** Deletes the materiel that the job created, with its situations and links; answers the rows deleted */
  def purgeMateriel(jobExecutionId: Long): Int = database.withTransaction { implicit connection =>
    SQL"""DELETE FROM mat_equipements_materiels WHERE idequipement IN
      (SELECT idequipement FROM mat_equipements WHERE idjob = $jobExecutionId)""".executeUpdate() +
      jobTables.map(table => SQL(s"DELETE FROM $table WHERE idjob = {job}").on("job" -> jobExecutionId).executeUpdate()).sum
  }
}
