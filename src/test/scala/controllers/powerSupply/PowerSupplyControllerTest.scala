/*
 * Exercises the power supply controller against a live database through the shared test support,
 * checking JSON answers and error objects of the form {"error": code}. Each test starts with two
 * users added by `users`, then creates supplies and types through the controller. Every row a test
 * makes carries a "TEST-PS-" serial or type name, which is how `clean` finds it after each test,
 * along with the equipment links and both users. The admin login has no administrator code and
 * sees everything; the user login is tied to administrator 9601 and sees only supplies with that
 * administrator.
 */
package controllers.powerSupply

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class PowerSupplyControllerTest {
  val controller: PowerSupplyController = inject(classOf[PowerSupplyController])
  val error400: JsValue = Json.obj("error" -> 400)
  val error404: JsValue = Json.obj("error" -> 404)

  @Before def users(): Unit = {
    addUser("powerSupply_admin", "1", None)
    addUser("powerSupply_user", "0", Some(9601))
  }

  @After def clean(): Unit = {
    // Equipment links go first because their subquery finds the test supplies in
    // mat_alimentations; once those rows are gone, links such as the one inserted in
    // createsUpdatesAndDeletesAPowerSupply could no longer be matched.
    execute("DELETE FROM mat_equipements_materiels WHERE typemateriel = 'powerSupply' AND idmateriel IN " +
      "(SELECT idalimentation FROM mat_alimentations WHERE numserie LIKE 'TEST-PS-%')")
    execute("DELETE FROM mat_alimentations WHERE numserie LIKE 'TEST-PS-%'")
    // Types are removed after the supplies, so no remaining test supply still names a test type.
    execute("DELETE FROM mat_types_alimentations WHERE nom LIKE 'TEST-PS-%'")
    removeUsers("powerSupply_admin", "powerSupply_user")
  }

  /**
   * Always creates as the admin login. The reference defaults to an empty string, and TEST-PS-1
   * and TEST-PS-2 below are both stored with it, so only non-empty references clash.
   */
  def create(serial: String, administrator: Int, powerSupplyType: Option[Int] = None, reference: String = ""): JsValue =
    call(controller.createPowerSupply, Json.obj("login" -> "powerSupply_admin", "powerSupply" -> Json.obj("serialNumber" -> serial,
      "administrator" -> administrator, "reference" -> reference, "powerSupplyType" -> powerSupplyType)).toString)

  /**
   * Keeps the answer's order; `as` throws if the answer is an error object instead of an array,
   * which fails the test at that point.
   */
  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(p => (p \ "id").as[Int]).toSeq

  @Test def listsAndGetsPowerSuppliesByUserRights(): Unit = {
    val mine = (create("TEST-PS-1", 9601) \ "id").as[Int]
    val other = (create("TEST-PS-2", 9602) \ "id").as[Int]
    val all = ids(call(controller.getAllPowerSupplies, """{"login": "powerSupply_admin"}"""))
    assertTrue(all.contains(mine) && all.contains(other))
    // Equality rather than containment: the user must see exactly its own supply and not
    // TEST-PS-2, whose administrator is 9602.
    assertEquals(Seq(mine), ids(call(controller.getAllPowerSupplies, """{"login": "powerSupply_user"}""")))
    // An unknown login gets an empty list rather than an error, while a body with no login at all
    // is refused with 400.
    assertEquals(Json.arr(), call(controller.getAllPowerSupplies, """{"login": "nobody"}"""))
    assertEquals(error400, call(controller.getAllPowerSupplies, """{"id": 1}"""))
    assertEquals("TEST-PS-1", (call(controller.getPowerSupply, s"""{"id": $mine, "login": "powerSupply_user"}""") \ "serialNumber").as[String])
    // A supply under another administrator answers 404, the same as an id that does not exist.
    assertEquals(error404, call(controller.getPowerSupply, s"""{"id": $other, "login": "powerSupply_user"}"""))
    assertEquals(error404, call(controller.getPowerSupply, """{"id": -1, "login": "powerSupply_admin"}"""))
    assertEquals(error400, call(controller.getPowerSupply, """{"id": 1}"""))
  }

  @Test def managesPowerSupplyTypes(): Unit = {
    // The answer carries both the new id and an insert count of 1.
    val created = call(controller.createType, """{"login": "powerSupply_admin", "powerSupplyType": {"name": "TEST-PS-type", "voltage": 12}}""")
    val id = (created \ "id").as[Int]
    assertEquals(1, (created \ "insert").as[Int])
    assertEquals(12.0, (call(controller.getType, s"""{"id": $id}""") \ "voltage").as[Double], 0)
    // Types are listed with their id under the key materielType.
    assertTrue(call(controller.getTypes, "{}").as[JsArray].value.exists(t => (t \ "materielType").as[Int] == id))
    val update = s"""{"login": "powerSupply_admin", "powerSupplyType": {"materielType": $id, "name": "TEST-PS-type2"}}"""
    assertEquals(1, (call(controller.updateType, update) \ "update").as[Int])
    assertEquals("TEST-PS-type2", (call(controller.getType, s"""{"id": $id}""") \ "name").as[String])
    assertEquals(error404, call(controller.updateType, """{"login": "powerSupply_admin", "powerSupplyType": {"materielType": -1}}"""))
    // An update body with no materielType at all yields 500, whereas an unknown materielType
    // yields 404.
    assertEquals(Json.obj("error" -> 500), call(controller.updateType, """{"login": "powerSupply_admin", "powerSupplyType": {}}"""))
    assertEquals(error404, call(controller.getType, """{"id": -1}"""))
    assertEquals(error400, call(controller.createType, """{"login": "powerSupply_admin"}"""))
    create("TEST-PS-3", 9601, Some(id))
    // TEST-PS-3 still uses the type, so deletion answers 206, and the query below confirms the row
    // stays with a closing date set.
    assertEquals(Json.obj("error" -> 206), call(controller.deleteType, s"""{"id": $id, "login": "powerSupply_admin"}"""))
    assertEquals(1, count("SELECT count(*) FROM mat_types_alimentations WHERE id = {id} AND datefermeture IS NOT NULL", "id" -> id))
    val unused = (call(controller.createType, """{"login": "powerSupply_admin", "powerSupplyType": {"name": "TEST-PS-unused"}}""") \ "id").as[Int]
    // A type that no supply uses is really deleted.
    assertEquals(Json.obj("delete" -> 1), call(controller.deleteType, s"""{"id": $unused, "login": "powerSupply_admin"}"""))
    assertEquals(error400, call(controller.deleteType, s"""{"id": $unused}"""))
  }

  @Test def createsUpdatesAndDeletesAPowerSupply(): Unit = {
    val first = (create("TEST-PS-4", 9601, reference = "TEST-PS-REF1") \ "id").as[Int]
    val id = (create("TEST-PS-5", 9601, reference = "TEST-PS-REF2") \ "id").as[Int]
    // REF1 already belongs to TEST-PS-4, so a different serial with the same reference is refused
    // with 409 and TEST-PS-6 is never stored.
    assertEquals(Json.obj("error" -> 409), create("TEST-PS-6", 9601, reference = "TEST-PS-REF1"))
    val update = Json.obj("id" -> id, "login" -> "powerSupply_admin", "powerSupply" -> Json.obj("serialNumber" -> "TEST-PS-5",
      "reference" -> "TEST-PS-REF2", "comment" -> "new"))
    assertEquals(1, (call(controller.updatePowerSupply, update.toString) \ "update").as[Int])
    val powerSupply = call(controller.getPowerSupply, s"""{"id": $id, "login": "powerSupply_admin"}""")
    assertEquals("new", (powerSupply \ "comment").as[String])
    // The update records the login that sent it in updateLogin.
    assertEquals("powerSupply_admin", (powerSupply \ "updateLogin").as[String])
    // Adding an existing key replaces it, so this is the same update with the powerSupply object
    // swapped for one that takes REF1.
    val sameReference = update + ("powerSupply" -> Json.obj("serialNumber" -> "TEST-PS-5", "reference" -> "TEST-PS-REF1"))
    assertEquals(Json.obj("error" -> 409), call(controller.updatePowerSupply, sameReference.toString))
    // a power supply of an equipment keeps the equipment's reference: no reference check
    execute("INSERT INTO mat_equipements_materiels (idequipement, typemateriel, idmateriel) VALUES (-1, 'powerSupply', {id})", "id" -> id)
    // Once the link exists, the same request passes.
    assertEquals(1, (call(controller.updatePowerSupply, sameReference.toString) \ "update").as[Int])
    // By default the listing leaves out supplies linked to an equipment; withEquipment set to true
    // brings them back.
    assertFalse(ids(call(controller.getAllPowerSupplies, """{"login": "powerSupply_admin"}""")).contains(id))
    assertTrue(ids(call(controller.getAllPowerSupplies, """{"login": "powerSupply_admin", "withEquipment": true}""")).contains(id))
    assertEquals(error404, call(controller.updatePowerSupply, (update + ("id" -> Json.toJson(-1))).toString))
    // A body holding only the id is refused with 400.
    assertEquals(error400, call(controller.updatePowerSupply, s"""{"id": $id}"""))
    // Deletion needs no login, only the id.
    assertEquals(1, (call(controller.deletePowerSupply, s"""{"id": $first}""") \ "delete").as[Int])
    assertEquals(error404, call(controller.getPowerSupply, s"""{"id": $first, "login": "powerSupply_admin"}"""))
    assertEquals(error400, call(controller.deletePowerSupply, "{}"))
  }
}
