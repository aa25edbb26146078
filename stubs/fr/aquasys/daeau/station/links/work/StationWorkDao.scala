// Stand-in for the maker's station work (borehole) DAO, on table stations_ouvrages.
package fr.aquasys.daeau.station.links.work

import anorm._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class StationWorkDao @Inject()(database: Database) {

  /** Sets the depth of the station's work, answers the rows written */
  def updateProfondeur(idStation: Int, depth: Double): Int = database.withConnection { implicit connection =>
    SQL"""INSERT INTO stations_ouvrages (idstation, profondeur, datemaj) VALUES ($idStation, $depth, ${DateTime.now.toDate})
      ON CONFLICT (idstation) DO UPDATE SET profondeur = EXCLUDED.profondeur, datemaj = EXCLUDED.datemaj""".executeUpdate()
  }
}
