/*
 * Tests the situations of a central, each linking it to a site type and site code at a date, and
 * the assignment endpoints that read those same situation rows. Before each test two logins are
 * added and central TEST-S-1 is created; its id is stored in idCentral for the situation helper.
 * After each test the situations go first, then the central, then the logins.
 */
package controllers.central

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class CentralSituationControllerTest {
  val situations: CentralSituationController = inject(classOf[CentralSituationController])
  val assignments: CentralAssignmentController = inject(classOf[CentralAssignmentController])
  val centrals: CentralController = inject(classOf[CentralController])
  /**
   * Reassigned by central() before each test, so each test works on its own freshly created
   * central.
   */
  var idCentral = 0

  @Before def central(): Unit = {
    addUser("situation_admin", "1", None)
    addUser("situation_user", "0", Some(9201))
    idCentral = (call(centrals.createCentral, """{"login": "situation_admin", "central": {"serialNumber": "TEST-S-1"}}""") \ "id").as[Int]
  }

  @After def clean(): Unit = {
    execute("DELETE FROM mat_centrales_situations WHERE idcentrale = {id}", "id" -> idCentral)
    execute("DELETE FROM mat_centrales WHERE idcentrale = {id}", "id" -> idCentral)
    removeUsers("situation_admin", "situation_user")
  }

  /**
   * Creates a situation for idCentral with status 1 and event 7, passing situation_admin as call's
   * extra argument, and returns its id. The default administrator 9299 matches neither login.
   */
  def situation(siteType: Int, siteCode: Int, date: String, administrator: Int = 9299): Int =
    (call(situations.createCentralSituation, Json.obj("idCentral" -> idCentral, "siteType" -> siteType, "siteCode" -> siteCode,
      "situationDate" -> date, "statusCode" -> 1, "eventCode" -> 7, "administrator" -> administrator).toString, "situation_admin") \ "id").as[Int]

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(s => (s \ "id").as[Int]).toSeq

  @Test def keepsTheSituationsOfACentral(): Unit = {
    val first = situation(1, 501, "2020-01-01")
    val last = situation(2, 502, "2021-01-01", 9201)
    // Situations come back newest first, so the 2021 one precedes the 2020 one.
    assertEquals(Seq(last, first), ids(call(situations.getCentralSituations, s"""{"idCentral": $idCentral}""")))
    assertEquals(501, (call(situations.getCentralSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(last, (call(situations.getLastCentralSituationByCentral, s"""{"idCentral": $idCentral}""") \ "id").as[Int])
    assertEquals(Seq(last), ids(call(situations.getLastCentralSituation, """{"siteType": 2, "siteCode": 502}""")))
    // Site 1/501 has no last situation because the later situation moved the central to 2/502.
    assertEquals(Seq(), ids(call(situations.getLastCentralSituation, """{"siteType": 1, "siteCode": 501}""")))
    assertEquals(Seq(first), ids(call(situations.getCentralSituationByEvent, """{"eventCode": 7, "siteType": 1, "siteCode": 501}""")))
    assertTrue(ids(call(situations.getAllCentralLastSituation, """{"login": "situation_admin"}""")).contains(last))
    // situation_user, bound to 9201, sees only the situation whose administrator is 9201.
    assertEquals(Seq(last), ids(call(situations.getAllCentralLastSituation, """{"login": "situation_user"}""")))
    assertEquals(Json.arr(), call(situations.getAllCentralLastSituation, """{"login": "nobody"}"""))
    // The update moves the first situation from site code 501 to 503; with id -1 it gives 404.
    val update = Json.obj("id" -> first, "situation" -> Json.obj("idCentral" -> idCentral, "siteType" -> 1, "siteCode" -> 503))
    assertEquals(1, (call(situations.updateCentralSituation, update.toString) \ "update").as[Int])
    assertEquals(503, (call(situations.getCentralSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.updateCentralSituation, (update + ("id" -> Json.toJson(-1))).toString))
    assertEquals(1, (call(situations.deleteCentralSituation, s"""{"id": $first}""") \ "delete").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.getCentralSituation, s"""{"id": $first}"""))
    // A body without idCentral is rejected with 400.
    assertEquals(Json.obj("error" -> 400), call(situations.createCentralSituation, """{"siteCode": 1}"""))
  }

  /**
   * These endpoints treat site type 1 as piezometer and 2 as hydrometry, which is why the
   * piezometer list holds only the first situation.
   */
  @Test def readsTheAssignmentsFromTheSituations(): Unit = {
    val piezometer = situation(1, 601, "2020-01-01")
    val hydrometry = situation(2, 602, "2021-01-01")
    assertTrue(ids(call(assignments.getCentralAssignmentPiezometers, "{}")).contains(piezometer))
    assertFalse(ids(call(assignments.getCentralAssignmentHydrometries, "{}")).contains(piezometer))
    // Some endpoints take a bare JSON value as their body: a central id, or an array of central id
    // and site code.
    assertEquals(hydrometry, (call(assignments.getCentralAssignmentHydrometry, s"$idCentral") \ "id").as[Int])
    assertEquals(Seq(piezometer), ids(call(assignments.getPiezometerCentralAssignments, "601")))
    assertEquals(piezometer, (call(assignments.getPiezometerCentralAssignment, s"[$idCentral, 601]") \ "id").as[Int])
    // A central that has no situation at the requested site, or none of the requested kind, gives
    // 404. A body that is not a number gives 400.
    assertEquals(Json.obj("error" -> 404), call(assignments.getPiezometerCentralAssignment, s"[$idCentral, 602]"))
    assertEquals(Json.obj("error" -> 404), call(assignments.getCentralAssignmentQualitometer, s"$idCentral"))
    assertEquals(Json.obj("error" -> 400), call(assignments.getCentralAssignmentPluviometer, "\"x\""))
  }
}
