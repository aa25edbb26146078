// Stand-in base of the maker's materiel type DAOs: one table per family, the type's name, closing
// date and the whole type as JSON in `donnees`.
package fr.aquasys.daeau.materiel.itf.base

import anorm._
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json._

import java.sql.Connection

abstract class TypeBaseDao[T](database: Database, table: String, idField: String, equipmentTypeField: String)
                             (implicit format: OFormat[T]) {

  private val parser = (SqlParser.int("id") ~ SqlParser.str("donnees")).map {
    case id ~ data => (Json.parse(data).as[JsObject] + (idField -> JsNumber(id))).as[T]
  }
  private val select = s"SELECT id, donnees::text AS donnees FROM $table"

  private def data(materielType: T): String = (Json.toJsObject(materielType) - idField).toString

  /** All types, with the types that an equipment type uses or without them */
  def getTypes(withEquipmentTypes: Boolean): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select t WHERE {all} OR NOT EXISTS (SELECT 1 FROM mat_types_equipements e WHERE " +
      s"(e.donnees->>'$equipmentTypeField')::int = t.id) ORDER BY id").on("all" -> withEquipmentTypes).as(parser.*)
  }

  def getType(id: Int): Option[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE id = {id}").on("id" -> id).as(parser.singleOpt)
  }

  def findTypeByName(name: String): Option[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE nom = {name} ORDER BY id LIMIT 1").on("name" -> name).as(parser.singleOpt)
  }

  /** Inserts the type, answers (new id, rows inserted) */
  def createTypeWC(materielType: T, user: String)(implicit connection: Connection): (Int, Int) = {
    val id = SQL(s"INSERT INTO $table (nom, donnees, loginmaj, datemaj) VALUES ({name}, CAST({data} AS jsonb), {user}, {now})")
      .on("name" -> (Json.toJsObject(materielType) \ "name").asOpt[String], "data" -> data(materielType), "user" -> user,
        "now" -> DateTime.now.toDate).executeInsert(SqlParser.scalar[Int].single)
    (id, 1)
  }

  def createType(materielType: T, user: String): (Int, Int) =
    database.withTransaction { implicit connection => createTypeWC(materielType, user) }

  def updateType(id: Int, materielType: T, user: String): Int = database.withConnection { implicit connection =>
    SQL(s"UPDATE $table SET nom = {name}, donnees = CAST({data} AS jsonb), loginmaj = {user}, datemaj = {now} WHERE id = {id}")
      .on("name" -> (Json.toJsObject(materielType) \ "name").asOpt[String], "data" -> data(materielType), "user" -> user,
        "now" -> DateTime.now.toDate, "id" -> id).executeUpdate()
  }

  def deleteType(id: Int): Int = database.withConnection { implicit connection =>
    SQL(s"DELETE FROM $table WHERE id = {id}").on("id" -> id).executeUpdate()
  }

  /** Closes a type that materiel still uses: it keeps its rows and gets a closing date */
  def closeType(id: Int, user: String): Int = database.withConnection { implicit connection =>
    SQL(s"UPDATE $table SET datefermeture = {now}, loginmaj = {user}, datemaj = {now} WHERE id = {id}")
      .on("now" -> DateTime.now.toDate, "user" -> user, "id" -> id).executeUpdate()
  }
}
