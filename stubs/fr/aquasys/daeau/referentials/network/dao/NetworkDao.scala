// Stand-in for the maker's network referential DAO, on table reseaux (the network's code, its Sandre
// code and the whole network as JSON).
package fr.aquasys.daeau.referentials.network.dao

import anorm._
import fr.aquasys.daeau.referentials.network.domain.NetworkInput
import fr.aquasys.daeau.referentials.network.model.Network
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.{JsNumber, JsObject, Json}

class NetworkDao @Inject()(database: Database) {

  def getBySandreCode(sandreCode: String): Option[Network] = database.withConnection { implicit connection =>
    SQL"SELECT code, donnees::text AS donnees FROM reseaux WHERE codesandre = $sandreCode ORDER BY code LIMIT 1"
      .as((SqlParser.int("code") ~ SqlParser.str("donnees")).map { case code ~ data =>
        (Json.parse(data).as[JsObject] + ("code" -> JsNumber(code))).as[Network]
      }.singleOpt)
  }

  def update(network: Network, user: Option[String]): Int = database.withConnection { implicit connection =>
    SQL"""UPDATE reseaux SET codesandre = ${network.sandreCode}, idjob = ${network.jobExecutionId},
      donnees = CAST(${(Json.toJsObject(network) - "code").toString} AS jsonb), loginmaj = $user, datemaj = ${DateTime.now.toDate}
      WHERE code = ${network.code}""".executeUpdate()
  }

  /** Inserts the network, answers (new code, rows inserted) */
  def create(network: NetworkInput, user: Option[String]): (Int, Int) = database.withConnection { implicit connection =>
    (SQL"""INSERT INTO reseaux (codesandre, idjob, donnees, loginmaj, datemaj) VALUES (${network.sandreCode}, ${network.jobExecutionId},
      CAST(${(Json.toJsObject(network) - "code").toString} AS jsonb), $user, ${DateTime.now.toDate})"""
      .executeInsert(SqlParser.scalar[Int].single), 1)
  }
}
