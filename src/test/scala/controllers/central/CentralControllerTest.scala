/*
 * Exercises the central controller against the test database through TestSupport's call, which
 * sends a JSON string to an action and returns its JSON answer. Before each test two logins are
 * added; after each test all rows whose serial number or type name starts with TEST-C- are
 * deleted, along with both logins. Every central and type a test creates must therefore carry that
 * prefix. Failures come back as an object holding only a status code under "error", which the
 * tests compare with error400, error404 and similar objects.
 */
package controllers.central

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class CentralControllerTest {
  val controller: CentralController = inject(classOf[CentralController])
  val error400: JsValue = Json.obj("error" -> 400)
  val error404: JsValue = Json.obj("error" -> 404)

  /**
   * central_admin is added with "1" and no code, central_user with "0" and code 9101.
   * listsCentralsByUserRights relies on the first seeing every central and the second only
   * centrals whose administrator is 9101.
   */
  @Before def users(): Unit = {
    addUser("central_admin", "1", None)
    addUser("central_user", "0", Some(9101))
  }

  @After def clean(): Unit = {
    // Centrals are deleted before types, because TEST-C-5 refers to a type. The prefix match also
    // removes rows that an interrupted earlier run left behind.
    execute("DELETE FROM mat_centrales WHERE numserie LIKE 'TEST-C-%'")
    execute("DELETE FROM mat_types_centrales WHERE nom LIKE 'TEST-C-%'")
    removeUsers("central_admin", "central_user")
  }

  /**
   * Creates the central as central_admin and returns the whole answer. Callers read "id" from it;
   * a reference that is already used returns {"error": 409} instead.
   */
  def createCentral(serial: String, administrator: Int, centralType: Option[Int] = None, reference: String = ""): JsValue =
    call(controller.createCentral, Json.obj("login" -> "central_admin", "central" -> Json.obj("serialNumber" -> serial,
      "administrator" -> administrator, "reference" -> reference, "centralType" -> centralType)).toString)

  /**
   * Reads "id" from each element of an array answer, keeping their order. It throws when the
   * answer is an error object rather than an array.
   */
  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(c => (c \ "id").as[Int]).toSeq

  /**
   * A body without "login" is rejected with 400. An unknown login is not an error: it gets an
   * empty array.
   */
  @Test def listsCentralsByUserRights(): Unit = {
    val mine = (createCentral("TEST-C-1", 9101) \ "id").as[Int]
    val other = (createCentral("TEST-C-2", 9102) \ "id").as[Int]
    val all = ids(call(controller.getCentrals, """{"login": "central_admin"}"""))
    assertTrue(all.contains(mine) && all.contains(other))
    assertEquals(Seq(mine), ids(call(controller.getCentrals, """{"login": "central_user"}""")))
    assertEquals(Json.arr(), call(controller.getCentrals, """{"login": "nobody"}"""))
    assertEquals(error400, call(controller.getCentrals, """{"id": 1}"""))
  }

  /**
   * An unknown id and a central outside the login's rights both give 404, so a caller cannot tell
   * the two cases apart.
   */
  @Test def getsOneCentralWhenAllowed(): Unit = {
    val mine = (createCentral("TEST-C-3", 9101) \ "id").as[Int]
    val other = (createCentral("TEST-C-4", 9102) \ "id").as[Int]
    val central = call(controller.getCentral, s"""{"id": $mine, "login": "central_user"}""")
    assertEquals("TEST-C-3", (central \ "serialNumber").as[String])
    assertEquals(error404, call(controller.getCentral, s"""{"id": $other, "login": "central_user"}"""))
    assertEquals(error404, call(controller.getCentral, s"""{"id": -1, "login": "central_admin"}"""))
  }

  @Test def managesCentralTypes(): Unit = {
    val created = call(controller.createType, """{"login": "central_admin", "centralType": {"name": "TEST-C-type", "callFrequency": 6}}""")
    val id = (created \ "id").as[Int]
    // The create answer carries both the new id and an insert count of 1.
    assertEquals(1, (created \ "insert").as[Int])
    assertEquals(6, (call(controller.getType, s"""{"id": $id}""") \ "callFrequency").as[Int])
    // getTypes returns the type id under materielType, the same field updateType uses to find the
    // row to change.
    assertTrue(call(controller.getTypes, "{}").as[JsArray].value.exists(t => (t \ "materielType").as[Int] == id))
    assertEquals(1, (call(controller.updateType, s"""{"login": "central_admin", "centralType": {"materielType": $id, "name": "TEST-C-type2"}}""") \ "update").as[Int])
    assertEquals("TEST-C-type2", (call(controller.getType, s"""{"id": $id}""") \ "name").as[String])
    // An unknown materielType gives 404, while a centralType with no materielType at all gives 500
    // rather than 400.
    assertEquals(error404, call(controller.updateType, """{"login": "central_admin", "centralType": {"materielType": -1}}"""))
    assertEquals(Json.obj("error" -> 500), call(controller.updateType, """{"login": "central_admin", "centralType": {}}"""))
    assertEquals(error404, call(controller.getType, """{"id": -1}"""))
    assertEquals(error400, call(controller.getType, """{"name": "x"}"""))
  }

  /**
   * A type still used by a central is not removed: the answer is {"error": 206} and the row only
   * gains a datefermeture. An unused type is deleted, and getType then answers 404.
   */
  @Test def closesAUsedTypeAndDeletesAnUnusedOne(): Unit = {
    val used = (call(controller.createType, """{"login": "central_admin", "centralType": {"name": "TEST-C-used"}}""") \ "id").as[Int]
    val unused = (call(controller.createType, """{"login": "central_admin", "centralType": {"name": "TEST-C-unused"}}""") \ "id").as[Int]
    createCentral("TEST-C-5", 9101, Some(used))
    assertEquals(Json.obj("error" -> 206), call(controller.deleteType, s"""{"id": $used, "login": "central_admin"}"""))
    assertEquals(1, count("SELECT count(*) FROM mat_types_centrales WHERE id = {id} AND datefermeture IS NOT NULL", "id" -> used))
    assertEquals(Json.obj("delete" -> 1), call(controller.deleteType, s"""{"id": $unused, "login": "central_admin"}"""))
    assertEquals(error404, call(controller.getType, s"""{"id": $unused}"""))
  }

  @Test def createsUpdatesAndDeletesACentral(): Unit = {
    val id = (createCentral("TEST-C-6", 9101, reference = "TEST-REF-C") \ "id").as[Int]
    // reference acts as a unique key: reusing TEST-REF-C for another serial number is refused with
    // 409.
    assertEquals(Json.obj("error" -> 409), createCentral("TEST-C-7", 9101, reference = "TEST-REF-C"))
    val update = Json.obj("id" -> id, "login" -> "central_admin", "central" -> Json.obj("serialNumber" -> "TEST-C-6",
      "reference" -> "TEST-REF-C", "comment" -> "new"))
    assertEquals(1, (call(controller.updateCentral, update.toString) \ "update").as[Int])
    val central = call(controller.getCentral, s"""{"id": $id, "login": "central_admin"}""")
    assertEquals("new", (central \ "comment").as[String])
    // The update also stores the calling login as modificationLogin.
    assertEquals("central_admin", (central \ "modificationLogin").as[String])
    assertEquals(error404, call(controller.updateCentral, (update + ("id" -> Json.toJson(-1))).toString))
    // A body with an id but no "central" object gives 400.
    assertEquals(error400, call(controller.updateCentral, """{"id": 1}"""))
    assertEquals(1, (call(controller.deleteCentral, s"""{"id": $id}""") \ "delete").as[Int])
    assertEquals(error404, call(controller.getCentral, s"""{"id": $id, "login": "central_admin"}"""))
  }
}
