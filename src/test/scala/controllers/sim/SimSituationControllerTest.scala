/*
 * Tests SIM situations, which are dated records tying a SIM to a site type and code with an event
 * and an administrator, and the assignment endpoints that read those records back by site type.
 * Before each test, two users are added and one SIM, TEST-SIMS-1, is created, with its id kept in
 * idSim. After each test, that SIM's situations, the SIM itself and the users are removed.
 */
package controllers.sim

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class SimSituationControllerTest {
  val situations: SimSituationController = inject(classOf[SimSituationController])
  val assignments: SimAssignmentController = inject(classOf[SimAssignmentController])
  var idSim = 0

  @Before def sim(): Unit = {
    addUser("simsituation_admin", "1", None)
    addUser("simsituation_user", "0", Some(9811))
    idSim = (call(inject(classOf[SimController]).createSim, """{"login": "simsituation_admin", "sim": {"serialNumber": "TEST-SIMS-1"}}""") \ "id").as[Int]
  }

  @After def clean(): Unit = {
    execute("DELETE FROM mat_sim_situations WHERE idsim = {id}", "id" -> idSim)
    execute("DELETE FROM mat_sims WHERE idsim = {id}", "id" -> idSim)
    removeUsers("simsituation_admin", "simsituation_user")
  }

  /**
   * Creates a situation of the test SIM, passing simsituation_admin as the third argument of call,
   * and answers its id. The status is always 1, the administrator defaults to 9899 and the event
   * to 7.
   */
  def situation(siteType: Int, siteCode: Int, date: String, administrator: Int = 9899, event: Int = 7): Int =
    (call(situations.createSimSituation, Json.obj("idSim" -> idSim, "siteType" -> siteType, "siteCode" -> siteCode,
      "situationDate" -> date, "statusCode" -> 1, "eventCode" -> event, "administrator" -> administrator).toString,
      "simsituation_admin") \ "id").as[Int]

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(s => (s \ "id").as[Int]).toSeq

  @Test def keepsTheSituationsOfASim(): Unit = {
    val first = situation(1, 501, "2020-01-01")
    val last = situation(2, 502, "2021-01-01", 9811, 8)
    // A SIM's situations come back newest date first, so the 2021 situation precedes the 2020 one.
    assertEquals(Seq(last, first), ids(call(situations.getSimSituations, s"""{"idSim": $idSim}""")))
    assertEquals(501, (call(situations.getSimSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(last, (call(situations.getLastSimSituationBySim, s"""{"idSim": $idSim}""") \ "id").as[Int])
    // The last situation of site type 2, code 502 is the 2021 situation, which is the only one
    // there.
    assertEquals(Seq(last), ids(call(situations.getLastSimSituation, """{"siteType": 2, "siteCode": 502}""")))
    assertEquals(Seq(first), ids(call(situations.getSimSituationByEvent, """{"eventCode": 7, "siteType": 1, "siteCode": 501}""")))
    assertTrue(ids(call(situations.getAllSimLastSituation, """{"login": "simsituation_admin"}""")).contains(last))
    // simsituation_user (administrator 9811) sees only the situation whose administrator is 9811.
    assertEquals(Seq(last), ids(call(situations.getAllSimLastSituation, """{"login": "simsituation_user"}""")))
    assertEquals(Json.arr(), call(situations.getAllSimLastSituation, """{"login": "nobody"}"""))
    assertEquals(Json.obj("error" -> 400), call(situations.getAllSimLastSituation, "{}"))
    val update = Json.obj("id" -> first, "situation" -> Json.obj("idSim" -> idSim, "siteType" -> 1, "siteCode" -> 503, "eventCode" -> 7))
    assertEquals(1, (call(situations.updateSimSituation, update.toString) \ "update").as[Int])
    assertEquals(503, (call(situations.getSimSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.updateSimSituation, (update + ("id" -> Json.toJson(-1))).toString))
    assertEquals(Json.obj("error" -> 404), call(situations.getSimSituation, """{"id": -1}"""))
    assertEquals(Json.obj("error" -> 400), call(situations.createSimSituation, """{"siteCode": 1}"""))
    // A third situation, dated 2022 at site 504, is added before first is deleted. The delete then
    // answers 2 and the listing afterwards holds only last, so the 2022 situation goes along with
    // first.
    situation(3, 504, "2022-01-01")
    assertEquals(2, (call(situations.deleteSimSituation, s"""{"id": $first}""") \ "delete").as[Int])
    assertEquals(Seq(last), ids(call(situations.getSimSituations, s"""{"idSim": $idSim}""")))
    assertEquals(Json.obj("error" -> 404), call(situations.deleteSimSituation, s"""{"id": $first}"""))
  }

  /**
   * The assignment endpoints read site type 1 as piezometer and type 2 as hydrometry. Their bodies
   * are a bare SIM id, a bare site code, or a [SIM id, site code] pair.
   */
  @Test def readsTheAssignmentsFromTheSituations(): Unit = {
    val piezometer = situation(1, 601, "2020-01-01")
    val hydrometry = situation(2, 602, "2021-01-01")
    assertTrue(ids(call(assignments.getSimAssignmentPiezometers, "{}")).contains(piezometer))
    assertFalse(ids(call(assignments.getSimAssignmentHydrometries, "{}")).contains(piezometer))
    assertEquals(hydrometry, (call(assignments.getSimAssignmentHydrometry, s"$idSim") \ "id").as[Int])
    assertEquals(Seq(piezometer), ids(call(assignments.getPiezometerSimAssignments, "601")))
    assertEquals(piezometer, (call(assignments.getPiezometerSimAssignment, s"[$idSim, 601]") \ "id").as[Int])
    // The SIM has no piezometer situation at site 602, so the pair answers 404.
    assertEquals(Json.obj("error" -> 404), call(assignments.getPiezometerSimAssignment, s"[$idSim, 602]"))
    assertEquals(Json.obj("error" -> 404), call(assignments.getSimAssignmentQualitometer, s"$idSim"))
    // A JSON string where a SIM id is expected answers 400.
    assertEquals(Json.obj("error" -> 400), call(assignments.getSimAssignmentPluviometer, "\"x\""))
  }
}
