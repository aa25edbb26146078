// Stand-in for the RPC client of the maker's station service: the stations that a login monitors, read
// from the stations_suivies table.
package fr.aquasys.daeau.materiel.rpc

import anorm._
import fr.aquasys.daeau.materiel.domain.rpc.MonitoredStation
import javax.inject.Inject
import play.api.db.Database

class MonitoredStationDaoRpc @Inject()(database: Database) {
  def getMonitoredStation(login: String): Seq[MonitoredStation] = database.withConnection { implicit connection =>
    SQL"SELECT typesite, codesite FROM stations_suivies WHERE login = $login ORDER BY typesite, codesite"
      .as((SqlParser.int("typesite") ~ SqlParser.int("codesite")).map { case siteType ~ siteCode => MonitoredStation(siteType, siteCode) }.*)
  }
}
