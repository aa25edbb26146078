// Stand-in for the maker's central channel DAO: the channels of a central on mat_centrales_voies, and
// the default channels that its central type gives (mat_centrales_voie_types).
package fr.aquasys.daeau.materiel.itf.central

import anorm._
import fr.aquasys.daeau.materiel.domain.model.central.CentralChannel
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json._

import java.sql.Connection

class CentralChannelDao @Inject()(database: Database) {

  private val parser = (SqlParser.int("idcentrale") ~ SqlParser.int("idvoie") ~ SqlParser.str("donnees")).map {
    case centralId ~ channelId ~ data =>
      (Json.parse(data).as[JsObject] ++ Json.obj("centralId" -> centralId, "channelId" -> channelId)).as[CentralChannel]
  }

  private def columns(channel: CentralChannel, user: String): Seq[NamedParameter] = Seq[NamedParameter](
    "central" -> channel.centralId, "channel" -> channel.channelId, "name" -> channel.name, "job" -> channel.jobExecutionId,
    "data" -> Json.toJson(channel).toString, "user" -> user, "now" -> DateTime.now.toDate)

  /** The stored channels of the central */
  def getAll(idCentral: Int): Seq[CentralChannel] = database.withConnection { implicit connection =>
    SQL("SELECT idcentrale, idvoie, donnees::text AS donnees FROM mat_centrales_voies WHERE idcentrale = {id} ORDER BY idvoie")
      .on("id" -> idCentral).as(parser.*)
  }

  /** The channels that the central type gives the central: one per channel type, by its id and name */
  def getDefaultChannels(centralType: Int, idCentral: Int): Seq[CentralChannel] = database.withConnection { implicit connection =>
    SQL("SELECT id, voie FROM mat_centrales_voie_types WHERE typecentrale = {type} ORDER BY id").on("type" -> centralType)
      .as((SqlParser.int("id") ~ SqlParser.get[Option[String]]("voie")).map {
        case id ~ name => CentralChannel(idCentral, Some(id), name, None, None, None, None, None, None, None)
      }.*)
  }

  private def insert(channel: CentralChannel, user: String)(implicit connection: Connection): Int =
    SQL("INSERT INTO mat_centrales_voies (idcentrale, idvoie, nom, idjob, donnees, loginmaj, datemaj) VALUES ({central}, " +
      "{channel}, {name}, {job}, CAST({data} AS jsonb), {user}, {now}) ON CONFLICT DO NOTHING")
      .on(columns(channel, user): _*).executeUpdate()

  /** Inserts the channel, answers (its channel id, rows inserted: 0 when the central has it already) */
  def create(channel: CentralChannel, user: String): (Int, Int) = database.withConnection { implicit connection =>
    val rows = insert(channel, user)
    (channel.channelId.get, rows)
  }

  def update(channel: CentralChannel, user: String): Int = database.withConnection { implicit connection =>
    SQL("UPDATE mat_centrales_voies SET nom = {name}, idjob = {job}, donnees = CAST({data} AS jsonb), loginmaj = {user}, " +
      "datemaj = {now} WHERE idcentrale = {central} AND idvoie = {channel}").on(columns(channel, user): _*).executeUpdate()
  }

  def delete(centralId: Int, channelId: Int, user: String): Int = database.withConnection { implicit connection =>
    SQL("DELETE FROM mat_centrales_voies WHERE idcentrale = {central} AND idvoie = {channel}")
      .on("central" -> centralId, "channel" -> channelId).executeUpdate()
  }

  /** Replaces the channels of the central by these ones, answers the channels inserted */
  def updateAll(idCentral: Int, channels: Seq[CentralChannel], user: String): Int = database.withTransaction { implicit connection =>
    SQL("DELETE FROM mat_centrales_voies WHERE idcentrale = {id}").on("id" -> idCentral).executeUpdate()
    channels.map(channel => insert(channel.copy(centralId = idCentral), user)).sum
  }

  /** The channel of this name of the central */
  def findByNameAndCentral(name: String, idCentral: Int): Option[Int] = database.withConnection { implicit connection =>
    SQL"SELECT idvoie FROM mat_centrales_voies WHERE nom = $name AND idcentrale = $idCentral ORDER BY idvoie LIMIT 1"
      .as(SqlParser.scalar[Int].singleOpt)
  }
}
