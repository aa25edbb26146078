// Stand-in for the maker's piezometer DAO, on table piezometres (code, designation, name, contact,
// access), with the network links of stations_reseaux.
package fr.aquasys.daeau.piezometry.itf

import anorm.SqlParser.{get, int, str}
import anorm._
import fr.aquasys.daeau.piezometry.domain.{Piezometer, PiezometerWithLinks}
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import java.sql.Connection

class PiezometerDaeau @Inject()(database: Database, stationNetworkDao: StationNetworkDao) {

  private val parser = (int("id") ~ str("code") ~ get[Option[String]]("nom") ~ get[Option[String]]("nature") ~
    get[Option[String]]("designation")).map { case id ~ code ~ name ~ nature ~ designation => Piezometer(id, code, name, nature, designation) }

  /** The piezometer of this BSS code, or of the new code (its code, or its code and designation as code/designation) */
  def findPiezoByBssOrNewBss(bss: String, newBss: String): Option[Piezometer] = database.withConnection { implicit connection =>
    SQL"""SELECT id, code, nom, nature, designation FROM piezometres WHERE code = $bss OR code = $newBss
      OR code || '/' || designation = $newBss ORDER BY id LIMIT 1""".as(parser.singleOpt)
  }

  /** Inserts the piezometer and its network links, answers (new id, rows inserted) */
  def insert(piezometer: PiezometerWithLinks, user: String): Option[(Int, Int)] = {
    val id = database.withConnection { implicit connection =>
      SQL"""INSERT INTO piezometres (code, designation, nom, nature, commune, idjob, loginmaj, datemaj) VALUES (${piezometer.code},
        ${piezometer.designation}, ${piezometer.name}, ${piezometer.nature}, ${piezometer.townCode}, ${piezometer.jobExecutionId},
        ${piezometer.updateLogin.orElse(Some(user))}, ${piezometer.updateDate.getOrElse(DateTime.now).toDate})"""
        .executeInsert(SqlParser.scalar[Int].singleOpt)
    }
    id.foreach(id => piezometer.networks.foreach(networks => stationNetworkDao.updateNetworks("PIEZOMETRY", id, networks)))
    id.map(id => (id, 1))
  }

  def updateContact(id: Int, idContact: Int): Int = database.withConnection { implicit connection =>
    SQL"UPDATE piezometres SET idcontact = $idContact, datemaj = ${DateTime.now.toDate} WHERE id = $id".executeUpdate()
  }

  def updateLocalisationAndAdressWC(id: Int, localisation: String, address: String, connection: Connection): Int =
    SQL"UPDATE piezometres SET localisation = $localisation, adresse = $address, datemaj = ${DateTime.now.toDate} WHERE id = $id"
      .executeUpdate()(connection)
}
