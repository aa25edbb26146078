// Stand-in for the maker's central range DAO, on table mat_centrales_range.
package fr.aquasys.daeau.materiel.itf.central

import anorm._
import fr.aquasys.daeau.materiel.domain.model.central.CentralRange
import javax.inject.Inject
import play.api.db.Database

import java.sql.Connection

class CentralRangeDao @Inject()(database: Database) {

  private val parser = (SqlParser.int("idcentrale") ~ SqlParser.get[Option[String]]("heuredebut") ~
    SqlParser.get[Option[String]]("heurefin") ~ SqlParser.get[Option[Int]]("modetransmission")).map {
    case centralId ~ start ~ end ~ mode => CentralRange(centralId, start, end, mode)
  }

  /** The ranges of the central, by start hour */
  def getCentralRange(idCentral: Int): Seq[CentralRange] = database.withConnection { implicit connection =>
    SQL("SELECT idcentrale, heuredebut, heurefin, modetransmission FROM mat_centrales_range WHERE idcentrale = {id} " +
      "ORDER BY heuredebut, id").on("id" -> idCentral).as(parser.*)
  }

  /** Deletes the ranges of the central */
  def delete(idCentral: Int): Int = database.withConnection { implicit connection =>
    SQL"DELETE FROM mat_centrales_range WHERE idcentrale = $idCentral".executeUpdate()
  }

  /** Inserts the ranges, answers the rows inserted */
  def createWC(ranges: Seq[CentralRange])(implicit connection: Connection): Int = ranges.map(range =>
    SQL"""INSERT INTO mat_centrales_range (idcentrale, heuredebut, heurefin, modetransmission)
      VALUES (${range.centralId}, ${range.startHour}, ${range.endHour}, ${range.modetransmission})""".executeUpdate()).sum
}
