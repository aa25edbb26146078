/*
 * Tests equipment situations, the assignment endpoints that read them, and the disconnected mode.
 * In one call, that mode handles a contact, stores a survey answer, updates the equipment, links
 * materiels, stores a picture and adds a situation. Before each test an EQUIPMENT-1 row is
 * inserted directly in SQL and its id is read back. After each test cleanup removes the contacts
 * named EQUIPMENT-, their cms_reponses, the equipment's dependent rows and the equipment itself,
 * then the EQUIPMENT- picture files and the logins.
 */
package controllers.equipment

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsObject, JsValue, Json}

import java.io.File

class EquipmentSituationControllerTest {
  val situations: EquipmentSituationController = inject(classOf[EquipmentSituationController])
  val assignments: EquipmentAssignmentController = inject(classOf[EquipmentAssignmentController])
  val equipments: EquipmentController = inject(classOf[EquipmentController])
  val pictures = new File(System.getenv("PICTURES_DIRECTORY") + "MATERIEL/EQUIPEMENTS/")
  var idEquipment = 0

  @Before def equipment(): Unit = {
    addUser("equipment_admin", "1", None)
    addUser("equipment_user", "0", Some(9901))
    // donnees is bound as a string parameter and cast to jsonb in the SQL.
    execute("INSERT INTO mat_equipements (numserie, gestionnaire, donnees) VALUES ('EQUIPMENT-1', 9998, CAST({data} AS jsonb))",
      "data" -> """{"serialNumber": "EQUIPMENT-1"}""")
    // count runs any single-value query, here the largest id for the serial number. That picks the
    // newest row if an earlier run left one behind.
    idEquipment = count("SELECT max(idequipement) FROM mat_equipements WHERE numserie = 'EQUIPMENT-1'")
  }

  @After def clean(): Unit = {
    // Answers are deleted before their contacts, and in the loop below every child table is
    // cleared before mat_equipements.
    execute("DELETE FROM cms_reponses WHERE idcontact IN (SELECT id FROM contacts WHERE nom LIKE 'EQUIPMENT-%')")
    execute("DELETE FROM contacts WHERE nom LIKE 'EQUIPMENT-%'")
    Seq("mat_equipements_situations", "mat_equipements_materiels", "mat_equipements_photos", "mat_equipements")
      .foreach(table => execute(s"DELETE FROM $table WHERE idequipement = {id}", "id" -> idEquipment))
    Option(pictures.listFiles).toSeq.flatten.filter(_.getName.startsWith("EQUIPMENT-")).foreach(_.delete())
    removeUsers("equipment_admin", "equipment_user")
  }

  /**
   * Creates a situation for idEquipment with status 1 and event 7 as equipment_admin and returns
   * its id. The default administrator 9999 matches neither login.
   */
  def situation(siteType: Int, siteCode: Int, date: String, administrator: Int = 9999): Int =
    (call(situations.createEquipmentSituation, Json.obj("idEquipment" -> idEquipment, "siteType" -> siteType, "siteCode" -> siteCode,
      "situationDate" -> date, "statusCode" -> 1, "eventCode" -> 7, "administrator" -> administrator).toString, "equipment_admin") \ "id").as[Int]

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(s => (s \ "id").as[Int]).toSeq

  /**
   * Builds the disconnected request: a situation at site 1/901, a survey answer, the given
   * materiels, a picture upload, and one contact entry added under its own key. isCreateContact is
   * true only when that key is contactToCreate, and the default creates EQUIPMENT-contact.
   */
  def disconnected(materiels: JsObject, contact: (String, JsObject) = "contactToCreate" -> Json.obj("name" -> "EQUIPMENT-contact")): JsValue =
    call(situations.createEquipmentSituationDisconnected, (Json.obj("login" -> "equipment_admin", "situation" -> Json.obj(
      "idEquipment" -> idEquipment, "siteType" -> 1, "siteCode" -> 901), "isCreateContact" -> (contact._1 == "contactToCreate"),
      "cmsWaterSurveyAnswer" -> Json.obj("water" -> "well"), "materiels" -> materiels,
      "equipmentPictureFileUpload" -> Json.obj("equipmentId" -> idEquipment, "name" -> "EQUIPMENT-1_front.png",
        "content" -> "data:image/png;base64,AAEC", "location" -> "EQUIPMENT-1_front")) + contact).toString)

  @Test def keepsTheSituationsOfAnEquipment(): Unit = {
    val first = situation(1, 701, "2020-01-01")
    val last = situation(2, 702, "2021-01-01", 9901)
    // Situations come back newest first.
    assertEquals(Seq(last, first), ids(call(situations.getEquipmentSituations, s"""{"idEquipment": $idEquipment}""")))
    assertEquals(701, (call(situations.getEquipmentSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(last, (call(situations.getLastEquipmentSituationByEquipment, s"""{"idEquipment": $idEquipment}""") \ "id").as[Int])
    assertEquals(Seq(last), ids(call(situations.getLastEquipmentSituation, """{"siteType": 2, "siteCode": 702}""")))
    assertEquals(Seq(first), ids(call(situations.getEquipmentSituationByEvent, """{"eventCode": 7, "siteType": 1, "siteCode": 701}""")))
    assertTrue(ids(call(situations.getAllEquipmentLastSituation, """{"login": "equipment_admin"}""")).contains(last))
    // equipment_user, bound to 9901, sees only the situation whose administrator is 9901.
    assertEquals(Seq(last), ids(call(situations.getAllEquipmentLastSituation, """{"login": "equipment_user"}""")))
    assertEquals(Json.arr(), call(situations.getAllEquipmentLastSituation, """{"login": "nobody"}"""))
    // Unlike the central endpoint, a body without a login gives 400 here rather than an empty
    // array.
    assertEquals(Json.obj("error" -> 400), call(situations.getAllEquipmentLastSituation, "{}"))
    val update = Json.obj("id" -> first, "situation" -> Json.obj("idEquipment" -> idEquipment, "siteType" -> 1, "siteCode" -> 703))
    assertEquals(1, (call(situations.updateEquipmentSituation, update.toString) \ "update").as[Int])
    assertEquals(703, (call(situations.getEquipmentSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    // The update moves the first situation to site code 703; with id -1 it gives 404.
    assertEquals(Json.obj("error" -> 404), call(situations.updateEquipmentSituation, (update + ("id" -> Json.toJson(-1))).toString))
    assertEquals(1, (call(situations.deleteEquipmentSituation, s"""{"id": $first}""") \ "delete").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.getEquipmentSituation, s"""{"id": $first}"""))
    assertEquals(Json.obj("error" -> 400), call(situations.createEquipmentSituation, """{"siteCode": 1}"""))
  }

  /**
   * Unlike the central assignment endpoints, these all take JSON objects as their bodies.
   */
  @Test def readsTheAssignmentsFromTheSituations(): Unit = {
    val piezometer = situation(1, 801, "2020-01-01")
    val hydrometry = situation(2, 802, "2021-01-01")
    assertTrue(ids(call(assignments.getEquipmentAssignmentPiezometers, "{}")).contains(piezometer))
    assertFalse(ids(call(assignments.getEquipmentAssignmentHydrometries, "{}")).contains(piezometer))
    assertEquals(hydrometry, (call(assignments.getEquipmentAssignmentHydrometry, s"""{"idEquipment": $idEquipment}""") \ "id").as[Int])
    // The site code 801 is sent under idEquipment, and the answer is the situation at site 801.
    assertEquals(Seq(piezometer), ids(call(assignments.getPiezometerEquipmentAssignments, """{"idEquipment": 801}""")))
    val pair = Json.obj("idEquipment" -> idEquipment, "siteCode" -> 801)
    assertEquals(piezometer, (call(assignments.getPiezometerEquipmentAssignment, pair.toString) \ "id").as[Int])
    // An equipment with no situation at the given site, or none of the given kind, gives 404. An
    // empty body gives 400.
    assertEquals(Json.obj("error" -> 404), call(assignments.getPiezometerEquipmentAssignment, (pair + ("siteCode" -> Json.toJson(802))).toString))
    assertEquals(Json.obj("error" -> 404), call(assignments.getEquipmentAssignmentQualitometer, s"""{"idEquipment": $idEquipment}"""))
    assertEquals(Json.obj("error" -> 400), call(assignments.getEquipmentAssignmentPluviometer, "{}"))
  }

  @Test def createsASituationInDisconnectedMode(): Unit = {
    // The request creates a contact, updates the equipment's comment and links central 9942 as a
    // materiel.
    val answer = disconnected(Json.obj("equipment" -> Json.obj("id" -> idEquipment, "comment" -> "visited"), "centrals" -> Json.arr(9942)))
    val contact = count("SELECT max(id) FROM contacts WHERE nom = 'EQUIPMENT-contact'")
    assertEquals(1, (answer \ "insert").as[Int])
    // The new situation stores the created contact's id under donnees.idContact. The survey answer
    // is stored against the same contact.
    assertEquals(1, count("SELECT count(*) FROM mat_equipements_situations WHERE id = {id} AND idequipement = {equipment} AND " +
      "codesite = 901 AND (donnees->>'idContact')::int = {contact}", "id" -> (answer \ "id").as[Int], "equipment" -> idEquipment, "contact" -> contact))
    assertEquals(1, count("SELECT count(*) FROM cms_reponses WHERE idcontact = {contact}", "contact" -> contact))
    // The equipment update also records the calling login as updateLogin.
    assertEquals(1, count("SELECT count(*) FROM mat_equipements WHERE idequipement = {id} AND donnees->>'comment' = 'visited' AND " +
      "donnees->>'updateLogin' = 'equipment_admin'", "id" -> idEquipment))
    assertEquals(1, count("SELECT count(*) FROM mat_equipements_materiels WHERE idequipement = {id} AND typemateriel = 'central' " +
      "AND idmateriel = 9942", "id" -> idEquipment))
    assertEquals(1, count("SELECT count(*) FROM mat_equipements_photos WHERE idequipement = {id}", "id" -> idEquipment))
    // The uploaded picture is written as a 3-byte file under the equipment pictures folder,
    // alongside its database row.
    assertEquals(3, new File(pictures, "EQUIPMENT-1_front.png").length)
  }

  /**
   * The steps run in order, and earlier ones are not undone when a later one fails. With equipment
   * id -1 the answer is 500 and the contact already exists, but no situation or picture is
   * written.
   */
  @Test def stopsTheDisconnectedModeAtAFailedStep(): Unit = {
    assertEquals(Json.obj("error" -> 500), disconnected(Json.obj("equipment" -> Json.obj("id" -> -1))))
    assertEquals(1, count("SELECT count(*) FROM contacts WHERE nom = 'EQUIPMENT-contact'"))
    assertEquals(0, count("SELECT count(*) FROM mat_equipements_situations WHERE idequipement = {id}", "id" -> idEquipment))
    assertFalse(new File(pictures, "EQUIPMENT-1_front.png").exists)
    // Updating a contact with id -1 also makes the whole call answer 500.
    val unknownContact = "contactToUpdate" -> Json.obj("id" -> -1, "name" -> "EQUIPMENT-x")
    assertEquals(Json.obj("error" -> 500), disconnected(Json.obj("equipment" -> Json.obj("id" -> idEquipment)), unknownContact))
    // Bodies missing the required fields give 400, both in disconnected mode and for a plain
    // equipment update.
    assertEquals(Json.obj("error" -> 400), call(situations.createEquipmentSituationDisconnected, """{"login": "equipment_admin"}"""))
    assertEquals(Json.obj("error" -> 400), call(equipments.updateEquipment, """{"id": 1}"""))
  }
}
