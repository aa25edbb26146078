// Stand-in for the maker's Sandre code DAO, on table codes_sandre: the codes of each list (field) and
// their labels, with the whole code as JSON.
package fr.aquasys.daeau.referentials.sandreCode.dao

import anorm._
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.{JsNumber, JsObject, JsString, Json}

class SandreCodeDao @Inject()(database: Database) {

  /** The code of the list that has this label */
  def findByLibelle(field: String, label: String): Option[SandreCode] = database.withConnection { implicit connection =>
    SQL"SELECT code, COALESCE(donnees, '{}')::text AS donnees FROM codes_sandre WHERE champ = $field AND libelle = $label ORDER BY code LIMIT 1"
      .as((SqlParser.int("code") ~ SqlParser.str("donnees")).map { case code ~ data =>
        (Json.parse(data).as[JsObject] ++ Json.obj("field" -> JsString(field), "code" -> JsNumber(code), "name" -> JsString(label)))
          .as[SandreCode]
      }.singleOpt)
  }

  def exist(field: String, label: String): Boolean = findByLibelle(field, label).isDefined

  /** Adds the label to the list of the code under the next free code, answers the rows inserted */
  def createSandreCodeFromLabel(sandreCode: SandreCode, user: Option[String]): Int = database.withConnection { implicit connection =>
    SQL"""INSERT INTO codes_sandre (champ, code, libelle, idjob, donnees, loginmaj, datemaj)
      SELECT ${sandreCode.field}, COALESCE(MAX(code), 0) + 1, ${sandreCode.name}, ${sandreCode.jobExecutionId},
      CAST(${Json.toJson(sandreCode).toString} AS jsonb), $user, ${DateTime.now.toDate} FROM codes_sandre WHERE champ = ${sandreCode.field}"""
      .executeUpdate()
  }
}
