/*
 * Tests telecom devices and their types through the controller: listings filtered by user rights,
 * reference clashes answered with 409, updates and deletes, and types that are closed instead of
 * deleted while in use. Before each test, telecom_admin (rights "1") and telecom_user (rights "0",
 * administrator 9701) are added. After each test, the equipment links, situations, telecoms and
 * types named TEST-T-, and the users, are removed. Rows that point at a telecom are removed before
 * the telecom itself.
 */
package controllers.telecom

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class TelecomControllerTest {
  val controller: TelecomController = inject(classOf[TelecomController])
  val situations: TelecomSituationController = inject(classOf[TelecomSituationController])
  val error404: JsValue = Json.obj("error" -> 404)

  @Before def users(): Unit = {
    addUser("telecom_admin", "1", None)
    addUser("telecom_user", "0", Some(9701))
  }

  @After def clean(): Unit = {
    // The equipment links and situations are found through the telecom serials, so they have to be
    // deleted before the telecoms.
    execute("DELETE FROM mat_equipements_materiels WHERE typemateriel = 'telecom' AND idmateriel IN " +
      "(SELECT idtelecom FROM mat_telecoms WHERE numserie LIKE 'TEST-T-%')")
    execute("DELETE FROM mat_telecom_situations WHERE idtelecom IN (SELECT idtelecom FROM mat_telecoms WHERE numserie LIKE 'TEST-T-%')")
    execute("DELETE FROM mat_telecoms WHERE numserie LIKE 'TEST-T-%'")
    execute("DELETE FROM mat_types_telecoms WHERE nom LIKE 'TEST-T-%'")
    removeUsers("telecom_admin", "telecom_user")
  }

  /**
   * Answers the whole JSON answer rather than only the id, so a 409 error can be checked. The
   * reference defaults to an empty string and a missing telecomType is sent as null.
   */
  def createTelecom(serial: String, administrator: Int, telecomType: Option[Int] = None, reference: String = ""): JsValue =
    call(controller.createTelecom, Json.obj("login" -> "telecom_admin", "telecom" -> Json.obj("serialNumber" -> serial,
      "administrator" -> administrator, "reference" -> reference, "telecomType" -> telecomType)).toString)

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(t => (t \ "id").as[Int]).toSeq

  /**
   * telecom_user sees a telecom either when its administrator is 9701 or when one of its
   * situations has administrator 9701. The placed telecom, administered by 9702, is visible only
   * through such a situation.
   */
  @Test def listsAndGetsTelecomsByUserRights(): Unit = {
    val mine = (createTelecom("TEST-T-1", 9701) \ "id").as[Int]
    val other = (createTelecom("TEST-T-2", 9702) \ "id").as[Int]
    val placed = (createTelecom("TEST-T-3", 9702) \ "id").as[Int]
    // The situation carries only the telecom id and administrator 9701, which is enough to make
    // placed visible to telecom_user.
    call(situations.createTelecomSituation, Json.obj("idTelecom" -> placed, "administrator" -> 9701).toString, "telecom_admin")
    val all = ids(call(controller.getAll, """{"login": "telecom_admin"}"""))
    assertTrue(Seq(mine, other, placed).forall(all.contains))
    // An exact comparison: mine and then placed, in creation order, with other left out.
    assertEquals(Seq(mine, placed), ids(call(controller.getAll, """{"login": "telecom_user"}""")))
    assertEquals(Json.arr(), call(controller.getAll, """{"login": "nobody"}"""))
    assertEquals("TEST-T-3", (call(controller.get, s"""{"id": $placed, "login": "telecom_user"}""") \ "serialNumber").as[String])
    // The hidden telecom answers the same 404 as the unknown id -1.
    assertEquals(error404, call(controller.get, s"""{"id": $other, "login": "telecom_user"}"""))
    assertEquals(error404, call(controller.get, """{"id": -1, "login": "telecom_admin"}"""))
    assertEquals(Json.obj("error" -> 400), call(controller.get, """{"id": 1}"""))
  }

  @Test def managesTelecomTypes(): Unit = {
    // A type is created with supplyTime 3, which getType then reads back.
    val created = call(controller.createType, """{"login": "telecom_admin", "telecomType": {"name": "TEST-T-used", "supplyTime": 3}}""")
    val used = (created \ "id").as[Int]
    val unused = (call(controller.createType, """{"login": "telecom_admin", "telecomType": {"name": "TEST-T-unused"}}""") \ "id").as[Int]
    assertEquals(3, (call(controller.getType, s"""{"id": $used}""") \ "supplyTime").as[Int])
    assertTrue(call(controller.getTypes, "{}").as[JsArray].value.exists(t => (t \ "materielType").as[Int] == used))
    val update = s"""{"login": "telecom_admin", "telecomType": {"materielType": $used, "name": "TEST-T-used2"}}"""
    assertEquals(1, (call(controller.updateType, update) \ "update").as[Int])
    assertEquals("TEST-T-used2", (call(controller.getType, s"""{"id": $used}""") \ "name").as[String])
    assertEquals(error404, call(controller.updateType, """{"login": "telecom_admin", "telecomType": {"materielType": -1}}"""))
    createTelecom("TEST-T-4", 9701, Some(used))
    // The telecom created just above uses the type, so the delete answers 206, and the count shows
    // the row kept with its closing date set.
    assertEquals(Json.obj("error" -> 206), call(controller.deleteType, s"""{"id": $used, "login": "telecom_admin"}"""))
    assertEquals(1, count("SELECT count(*) FROM mat_types_telecoms WHERE id = {id} AND datefermeture IS NOT NULL", "id" -> used))
    assertEquals(Json.obj("delete" -> 1), call(controller.deleteType, s"""{"id": $unused, "login": "telecom_admin"}"""))
    assertEquals(error404, call(controller.getType, s"""{"id": $unused}"""))
  }

  @Test def createsUpdatesAndDeletesATelecom(): Unit = {
    val id = (createTelecom("TEST-T-5", 9701, reference = "TEST-REF-T") \ "id").as[Int]
    val part = (createTelecom("TEST-T-6", 9701) \ "id").as[Int]
    // A second telecom with the reference TEST-REF-T already taken answers only the 409 error
    // object.
    assertEquals(Json.obj("error" -> 409), createTelecom("TEST-T-7", 9701, reference = "TEST-REF-T"))
    val update = Json.obj("id" -> part, "login" -> "telecom_user", "telecom" -> Json.obj("serialNumber" -> "TEST-T-6",
      "reference" -> "TEST-REF-T", "comment" -> "new"))
    // While part belongs to no equipment, updating it to a reference already taken is refused with
    // 409.
    assertEquals(Json.obj("error" -> 409), call(controller.updateTelecom, update.toString))
    // a modem that is part of an equipment keeps its reference without the check
    execute("INSERT INTO mat_equipements_materiels (idequipement, typemateriel, idmateriel) VALUES (-1, 'telecom', {id})", "id" -> part)
    // Once the link row exists, the same update passes. The link, with equipment id -1, is removed
    // by the cleanup's first statement.
    assertEquals(1, (call(controller.updateTelecom, update.toString) \ "update").as[Int])
    val telecom = call(controller.get, s"""{"id": $part, "login": "telecom_admin"}""")
    // modificationLogin records telecom_user, the login that sent the update.
    assertEquals(("new", "telecom_user"), ((telecom \ "comment").as[String], (telecom \ "modificationLogin").as[String]))
    // A telecom that belongs to an equipment is left out of getAll unless withEquipment is true.
    assertFalse(ids(call(controller.getAll, """{"login": "telecom_admin"}""")).contains(part))
    assertTrue(ids(call(controller.getAll, """{"login": "telecom_admin", "withEquipment": true}""")).contains(part))
    assertEquals(error404, call(controller.updateTelecom, (update + ("id" -> Json.toJson(-1))).toString))
    assertEquals(1, (call(controller.deleteTelecom, s"""{"id": $id}""") \ "delete").as[Int])
    assertEquals(error404, call(controller.get, s"""{"id": $id, "login": "telecom_admin"}"""))
  }
}
