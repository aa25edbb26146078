/*
 * Exercises the SIM controllers against the database and checks each JSON answer, including the
 * error objects: 400 for a missing or malformed field, 404 for an unknown or hidden id, and 206
 * for a type still in use. SIMs and types are created through the controller itself, then read,
 * updated and deleted in the same test. Before each test an admin user (rights "1") and a plain
 * user (rights "0", administrator 9801) are added so the listings can be compared by rights. After
 * each test the TEST-SIM- rows, their subscriptions, both users and the TESTSIM files are removed.
 */
package controllers.sim

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsObject, JsValue, Json}

import java.io.File
import java.nio.file.Files

class SimControllerTest {
  val controller: SimController = inject(classOf[SimController])
  val subscriptions: SimSubscriptionController = inject(classOf[SimSubscriptionController])
  val error400: JsValue = Json.obj("error" -> 400)
  val error404: JsValue = Json.obj("error" -> 404)
  /**
   * The documents folder comes first and the pictures folder second, and the file tests pick them
   * by that position. Each environment value is joined straight to the subfolder, so it has to end
   * with a separator; sys.env throws if either variable is unset.
   */
  val folders = Seq(sys.env("DOCUMENTS_DIRECTORY"), sys.env("PICTURES_DIRECTORY")).map(folder => new File(folder + "MATERIEL/SIM/"))

  @Before def users(): Unit = {
    addUser("sim_admin", "1", None)
    addUser("sim_user", "0", Some(9801))
  }

  @After def clean(): Unit = {
    // Subscriptions are deleted first because they are found through the SIM serials; once the
    // SIMs are gone, this subquery would match nothing.
    execute("DELETE FROM mat_sims_abonnements WHERE idsim IN (SELECT idsim FROM mat_sims WHERE numserie LIKE 'TEST-SIM-%')")
    execute("DELETE FROM mat_sims WHERE numserie LIKE 'TEST-SIM-%'")
    execute("DELETE FROM mat_types_sims WHERE nom LIKE 'TEST-SIM-%'")
    removeUsers("sim_admin", "sim_user")
    // listFiles answers null when the folder does not exist, and Option turns that into an empty
    // list, so cleanup still works when no file test has created the folder.
    folders.flatMap(folder => Option(folder.listFiles).toSeq.flatten).filter(_.getName.startsWith("TESTSIM")).foreach(_.delete())
  }

  /**
   * Creates a SIM as sim_admin and answers the id read from the controller's answer; a simType of
   * None is written as JSON null. The .as[Int] throws if the answer is an error object with no id.
   */
  def createSim(serial: String, administrator: Int, simType: Option[Int] = None): Int =
    (call(controller.createSim, Json.obj("login" -> "sim_admin", "sim" -> Json.obj("serialNumber" -> serial,
      "administrator" -> administrator, "simType" -> simType)).toString) \ "id").as[Int]

  /**
   * Reads one integer field, "id" by default, from every element of a JSON array and keeps the
   * array's order, so tests can compare whole sequences.
   */
  def ids(answer: JsValue, field: String = "id"): Seq[Int] = answer.as[JsArray].value.map(s => (s \ field).as[Int]).toSeq

  /**
   * sim_user, whose administrator is 9801, sees only the SIM administered by 9801, while sim_admin
   * sees both.
   */
  @Test def keepsSimsByUserRights(): Unit = {
    val mine = createSim("TEST-SIM-1", 9801)
    val other = createSim("TEST-SIM-2", 9802)
    // containsSlice needs mine to be directly followed by other, so this check also depends on the
    // admin listing keeping creation order.
    assertTrue(ids(call(controller.getAllSims, """{"login": "sim_admin"}""")).containsSlice(Seq(mine, other)))
    assertEquals(Seq(mine), ids(call(controller.getAllSims, """{"login": "sim_user"}""")))
    assertEquals(Json.arr(), call(controller.getAllSims, """{"login": "nobody"}"""))
    assertEquals(error400, call(controller.getAllSims, "{}"))
    assertEquals("TEST-SIM-1", (call(controller.getSim, s"""{"id": $mine, "login": "sim_user"}""") \ "serialNumber").as[String])
    // Rights hide the other SIM from sim_user, and the answer is the same 404 as for an id that
    // does not exist at all (the -1 below).
    assertEquals(error404, call(controller.getSim, s"""{"id": $other, "login": "sim_user"}"""))
    assertEquals(error404, call(controller.getSim, """{"id": -1, "login": "sim_admin"}"""))
    assertEquals(error400, call(controller.getSim, s"""{"id": $mine}"""))
    // Links subscription 77 to the SIM; the answer is not checked here, only the effect seen
    // through getSimWithSubscription below.
    call(subscriptions.createSimSubscription, s"""{"login": "sim_admin", "simSubscription": {"idSim": $mine, "idSubscription": 77}}""")
    val withSubscription = call(controller.getSimWithSubscription, s"""{"id": $mine, "login": "sim_user"}""")
    assertEquals(Seq(77), ids((withSubscription \ "subscriptions").get, "idSubscription"))
    assertEquals(error404, call(controller.getSimWithSubscription, s"""{"id": $other, "login": "sim_user"}"""))
    assertEquals(error404, call(controller.getSimWithSubscription, """{"id": -1, "login": "sim_admin"}"""))
    assertEquals(error400, call(controller.getSimWithSubscription, """{"login": "sim_admin"}"""))
    // The update is sent by sim_user, and reading the SIM back as sim_admin shows that login
    // stored in updatedBy.
    val update = Json.obj("id" -> mine, "login" -> "sim_user", "sim" -> Json.obj("serialNumber" -> "TEST-SIM-1", "comment" -> "new"))
    assertEquals(1, (call(controller.updateSim, update.toString) \ "update").as[Int])
    val sim = call(controller.getSim, s"""{"id": $mine, "login": "sim_admin"}""")
    assertEquals(("new", "sim_user"), ((sim \ "comment").as[String], (sim \ "updatedBy").as[String]))
    // The same body with id -1 takes the update's not-found branch.
    assertEquals(Json.obj("error" -> 404), call(controller.updateSim, (update + ("id" -> Json.toJson(-1))).toString))
    assertEquals(error400, call(controller.updateSim, s"""{"id": $mine}"""))
    assertEquals(error400, call(controller.createSim, """{"sim": {}}"""))
    // deleteSim needs only an id, with no login, and answers the number of rows deleted.
    assertEquals(1, (call(controller.deleteSim, s"""{"id": $mine}""") \ "delete").as[Int])
    assertEquals(error404, call(controller.getSim, s"""{"id": $mine, "login": "sim_admin"}"""))
    assertEquals(error400, call(controller.deleteSim, "{}"))
  }

  /**
   * A type that a SIM still references is not removed: the delete answers error 206 and only sets
   * its closing date. An unused type is really deleted.
   */
  @Test def keepsSimTypes(): Unit = {
    val used = (call(controller.createType, """{"login": "sim_admin", "simType": {"name": "TEST-SIM-used", "provider": 4}}""") \ "id").as[Int]
    val unused = (call(controller.createType, """{"login": "sim_admin", "simType": {"name": "TEST-SIM-unused"}}""") \ "id").as[Int]
    assertEquals(4, (call(controller.getType, s"""{"id": $used}""") \ "provider").as[Int])
    // The type listings identify types by materielType; with withEquipmentType both new types
    // appear, and without it the used one is still listed.
    assertTrue(ids(call(controller.getTypes, """{"withEquipmentType": true}"""), "materielType").containsSlice(Seq(used, unused)))
    assertTrue(ids(call(controller.getTypes, "{}"), "materielType").contains(used))
    val update = s"""{"login": "sim_admin", "simType": {"materielType": $used, "name": "TEST-SIM-used2"}}"""
    assertEquals(1, (call(controller.updateType, update) \ "update").as[Int])
    assertEquals("TEST-SIM-used2", (call(controller.getType, s"""{"id": $used}""") \ "name").as[String])
    assertEquals(error404, call(controller.updateType, """{"login": "sim_admin", "simType": {"materielType": -1}}"""))
    // An update whose type has no materielType answers 500, not 400 or 404.
    assertEquals(Json.obj("error" -> 500), call(controller.updateType, """{"login": "sim_admin", "simType": {}}"""))
    assertEquals(error400, call(controller.createType, """{"simType": {}}"""))
    createSim("TEST-SIM-3", 9801, Some(used))
    // The SIM created just above references the type, so the delete answers 206, and the count
    // below shows the row is still there with datefermeture set.
    assertEquals(Json.obj("error" -> 206), call(controller.deleteType, s"""{"id": $used, "login": "sim_admin"}"""))
    assertEquals(1, count("SELECT count(*) FROM mat_types_sims WHERE id = {id} AND datefermeture IS NOT NULL", "id" -> used))
    assertEquals(Json.obj("delete" -> 1), call(controller.deleteType, s"""{"id": $unused, "login": "sim_admin"}"""))
    assertEquals(error404, call(controller.getType, s"""{"id": $unused}"""))
    assertEquals(error400, call(controller.getType, "{}"))
  }

  /**
   * Creates the folder if needed and writes each file with the single byte "x", which is why the
   * expected size is 1.
   */
  def writeFiles(folder: File, names: String*): Unit = {
    folder.mkdirs()
    names.foreach(name => Files.write(new File(folder, name).toPath, "x".getBytes))
  }

  /**
   * Of the three files written, only TESTSIM1_notice.pdf is listed: the .txt file and the other
   * SIM's file are left out. Its name is the text between the code's underscore and the extension.
   */
  @Test def findsTheFilesOfASim(): Unit = {
    writeFiles(folders.head, "TESTSIM1_notice.pdf", "TESTSIM1_notes.txt", "TESTSIM2_other.pdf")
    val files = call(inject(classOf[SimFilesController]).getSimFiles, """{"code": "TESTSIM1"}""")
    assertEquals(Seq(Json.obj("url" -> "http://localhost/files/documents/MATERIEL/SIM/TESTSIM1_notice.pdf", "name" -> "notice",
      "size" -> 1)), files.as[JsArray].value.map(_.as[JsObject] - "lastModified").toSeq)
    assertEquals(error400, call(inject(classOf[SimFilesController]).getSimFiles, "{}"))
  }

  /**
   * In the pictures folder the code is followed by a space. The .jpg is listed and the .pdf is
   * not, and the picture's name is "front".
   */
  @Test def findsThePicturesOfASim(): Unit = {
    writeFiles(folders(1), "TESTSIM1 front.jpg", "TESTSIM1_notice.pdf")
    val pictures = call(inject(classOf[SimPicturesController]).getSimPictures, """{"code": "TESTSIM1"}""")
    assertEquals(Seq("http://localhost/files/pictures/MATERIEL/SIM/TESTSIM1 front.jpg"), pictures.as[JsArray].value.map(p => (p \ "url").as[String]).toSeq)
    assertEquals("front", (pictures(0) \ "name").as[String])
    // A number where the code string is expected answers 400.
    assertEquals(error400, call(inject(classOf[SimPicturesController]).getSimPictures, """{"code": 1}"""))
  }
}
