// Stand-in for the maker's central channel type DAO, on table mat_centrales_voie_types.
package fr.aquasys.daeau.materiel.itf.central

import anorm._
import fr.aquasys.daeau.materiel.domain.model.central.CentralChannelType
import javax.inject.Inject
import play.api.db.Database

class CentralChannelTypeDao @Inject()(database: Database) {

  /** The channel type of this name for the central type */
  def findByName(voie: String, centralType: Option[Int]): Option[Int] = database.withConnection { implicit connection =>
    SQL"SELECT id FROM mat_centrales_voie_types WHERE voie = $voie AND typecentrale IS NOT DISTINCT FROM $centralType ORDER BY id LIMIT 1"
      .as(SqlParser.scalar[Int].singleOpt)
  }

  /** Inserts the channel type, answers (new id, rows inserted) */
  def create(channelType: CentralChannelType): (Int, Int) = database.withConnection { implicit connection =>
    (SQL"INSERT INTO mat_centrales_voie_types (typecentrale, voie) VALUES (${channelType.centralType}, ${channelType.voie})"
      .executeInsert(SqlParser.scalar[Int].single), 1)
  }
}
