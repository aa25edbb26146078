// Stand-in base of the maker's materiel DAOs: one table per family, the columns that queries filter
// on, and the whole record as JSON in `donnees`.
package fr.aquasys.daeau.materiel.itf.base

import anorm._
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json._

import java.sql.Connection

abstract class MaterielBaseDao[T](database: Database, table: String, idColumn: String, typeField: String,
                                  typeLabel: String, situationTable: String, situationColumn: String,
                                  linkTables: Seq[String] = Nil)(implicit format: OFormat[T]) {

  private val parser = (SqlParser.int(idColumn) ~ SqlParser.str("donnees")).map {
    case id ~ data => (Json.parse(data).as[JsObject] + ("id" -> JsNumber(id))).as[T]
  }
  private val select = s"SELECT $idColumn, donnees::text AS donnees FROM $table"
  private val notInEquipment = s"NOT EXISTS (SELECT 1 FROM mat_equipements_materiels e WHERE e.typemateriel = {label} " +
    s"AND e.idmateriel = $table.$idColumn)"

  private def columns(materiel: T): Seq[NamedParameter] = {
    val json = Json.toJsObject(materiel) - "id"
    Seq[NamedParameter]("serialNumber" -> (json \ "serialNumber").asOpt[String], "reference" -> (json \ "reference").asOpt[String],
      "type" -> (json \ typeField).asOpt[Int], "administrator" -> (json \ "administrator").asOpt[Int],
      "job" -> (json \ "jobExecutionId").asOpt[Int], "data" -> json.toString, "now" -> DateTime.now.toDate)
  }

  def getAllMateriels(withEquipment: Boolean): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE {withEquipment} OR $notInEquipment ORDER BY $idColumn")
      .on("withEquipment" -> withEquipment, "label" -> typeLabel).as(parser.*)
  }

  /** The materiel that the contributor manages, or that one of the contributor's situations holds */
  def getAllMateriels(contributorCode: Double, withEquipment: Boolean): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE ({withEquipment} OR $notInEquipment) AND (gestionnaire = {code} OR EXISTS (SELECT 1 FROM " +
      s"$situationTable s WHERE s.$situationColumn = $table.$idColumn AND s.gestionnaire = {code})) ORDER BY $idColumn")
      .on("withEquipment" -> withEquipment, "label" -> typeLabel, "code" -> contributorCode).as(parser.*)
  }

  def getMateriel(id: Int): Option[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE $idColumn = {id}").on("id" -> id).as(parser.singleOpt)
  }

  def getMaterielsWithType(typeId: Int): Seq[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE idtype = {type}").on("type" -> typeId).as(parser.*)
  }

  def findBySerialNumber(serialNumber: String): Option[T] = database.withConnection { implicit connection =>
    SQL(s"$select WHERE numserie = {serialNumber} LIMIT 1").on("serialNumber" -> serialNumber).as(parser.singleOpt)
  }

  /** Inserts the materiel, answers (new id, rows inserted) */
  def createMaterielWC(materiel: T)(implicit connection: Connection): (Int, Int) = {
    val id = SQL(s"INSERT INTO $table (numserie, reference, idtype, gestionnaire, idjob, donnees, datemaj) VALUES " +
      "({serialNumber}, {reference}, {type}, {administrator}, {job}, CAST({data} AS jsonb), {now})")
      .on(columns(materiel): _*).executeInsert(SqlParser.scalar[Int].single)
    (id, 1)
  }

  def createMateriel(materiel: T): (Int, Int) = database.withTransaction { implicit connection => createMaterielWC(materiel) }

  def updateMateriel(id: Int, materiel: T): Int = database.withConnection { implicit connection =>
    SQL(s"UPDATE $table SET numserie = {serialNumber}, reference = {reference}, idtype = {type}, gestionnaire = {administrator}, " +
      s"idjob = {job}, donnees = CAST({data} AS jsonb), datemaj = {now} WHERE $idColumn = {id}")
      .on(columns(materiel) :+ NamedParameter("id", id): _*).executeUpdate()
  }

  /** Deletes the materiel with its situations, its equipment links and the rows of its link tables (keyed by its id column) */
  def deleteMateriel(id: Int): Int = database.withTransaction { implicit connection =>
    SQL(s"DELETE FROM $situationTable WHERE $situationColumn = {id}").on("id" -> id).executeUpdate()
    SQL("DELETE FROM mat_equipements_materiels WHERE typemateriel = {label} AND idmateriel = {id}")
      .on("label" -> typeLabel, "id" -> id).executeUpdate()
    linkTables.foreach(link => SQL(s"DELETE FROM $link WHERE $idColumn = {id}").on("id" -> id).executeUpdate())
    SQL(s"DELETE FROM $table WHERE $idColumn = {id}").on("id" -> id).executeUpdate()
  }
}
