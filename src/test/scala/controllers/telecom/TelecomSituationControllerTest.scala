/*
 * Tests telecom situations and the assignment endpoints that read them back by site type. Before
 * each test two users are added and telecom TEST-TS-1 is created, with its id kept in idTelecom.
 * After each test, that telecom's situations, the telecom itself and the users are removed.
 */
package controllers.telecom

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class TelecomSituationControllerTest {
  val situations: TelecomSituationController = inject(classOf[TelecomSituationController])
  val assignments: TelecomAssignmentController = inject(classOf[TelecomAssignmentController])
  val telecoms: TelecomController = inject(classOf[TelecomController])
  var idTelecom = 0

  @Before def telecom(): Unit = {
    addUser("telecom_situation_admin", "1", None)
    addUser("telecom_situation_user", "0", Some(9711))
    idTelecom = (call(telecoms.createTelecom, """{"login": "telecom_situation_admin", "telecom": {"serialNumber": "TEST-TS-1"}}""") \ "id").as[Int]
  }

  @After def clean(): Unit = {
    execute("DELETE FROM mat_telecom_situations WHERE idtelecom = {id}", "id" -> idTelecom)
    execute("DELETE FROM mat_telecoms WHERE idtelecom = {id}", "id" -> idTelecom)
    removeUsers("telecom_situation_admin", "telecom_situation_user")
  }

  /**
   * Creates a situation of the test telecom and answers its id. The login telecom_situation_admin
   * is passed as call's third argument, the event is always 8 and the administrator defaults to
   * 9799.
   */
  def situation(siteType: Int, siteCode: Int, date: String, administrator: Int = 9799): Int =
    (call(situations.createTelecomSituation, Json.obj("idTelecom" -> idTelecom, "siteType" -> siteType, "siteCode" -> siteCode,
      "situationDate" -> date, "eventCode" -> 8, "administrator" -> administrator).toString, "telecom_situation_admin") \ "id").as[Int]

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(s => (s \ "id").as[Int]).toSeq

  @Test def keepsTheSituationsOfATelecom(): Unit = {
    val first = situation(1, 701, "2020-01-01")
    val last = situation(2, 702, "2021-01-01", 9711)
    // Situations come back newest date first.
    assertEquals(Seq(last, first), ids(call(situations.getTelecomSituations, s"""{"idTelecom": $idTelecom}""")))
    assertEquals(701, (call(situations.getTelecomSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(last, (call(situations.getLastTelecomSituationByTelecom, s"""{"idTelecom": $idTelecom}""") \ "id").as[Int])
    assertEquals(Seq(last), ids(call(situations.getLastTelecomSituation, """{"siteType": 2, "siteCode": 702}""")))
    // The telecom's last situation is at site 702, so the older site 701 gets an empty list.
    assertEquals(Seq(), ids(call(situations.getLastTelecomSituation, """{"siteType": 1, "siteCode": 701}""")))
    assertEquals(Seq(first), ids(call(situations.getTelecomSituationByEvent, """{"eventCode": 8, "siteType": 1, "siteCode": 701}""")))
    assertTrue(ids(call(situations.getAllTelecomLastSituation, """{"login": "telecom_situation_admin"}""")).contains(last))
    // telecom_situation_user (administrator 9711) sees only the situation with administrator 9711.
    assertEquals(Seq(last), ids(call(situations.getAllTelecomLastSituation, """{"login": "telecom_situation_user"}""")))
    assertEquals(Json.arr(), call(situations.getAllTelecomLastSituation, """{"login": "nobody"}"""))
    val update = Json.obj("id" -> first, "situation" -> Json.obj("idTelecom" -> idTelecom, "siteType" -> 1, "siteCode" -> 703))
    assertEquals(1, (call(situations.updateTelecomSituation, update.toString) \ "update").as[Int])
    assertEquals(703, (call(situations.getTelecomSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.updateTelecomSituation, (update + ("id" -> Json.toJson(-1))).toString))
    // With no later situation present, deleting first answers a single row.
    assertEquals(1, (call(situations.deleteTelecomSituation, s"""{"id": $first}""") \ "delete").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.getTelecomSituation, s"""{"id": $first}"""))
    // A body holding only siteCode answers 400.
    assertEquals(Json.obj("error" -> 400), call(situations.createTelecomSituation, """{"siteCode": 1}"""))
  }

  /**
   * The assignment endpoints read site type 5 as installation and type 4 as pluviometer. Their
   * bodies are a bare telecom id, a bare site code, or a [telecom id, site code] pair.
   */
  @Test def readsTheAssignmentsFromTheSituations(): Unit = {
    val installation = situation(5, 801, "2020-01-01")
    val pluviometer = situation(4, 802, "2021-01-01")
    assertTrue(ids(call(assignments.getTelecomAssignmentInstallations, "{}")).contains(installation))
    assertFalse(ids(call(assignments.getTelecomAssignmentPluviometers, "{}")).contains(installation))
    // The pluviometer situation is the telecom's 2021 one, and it is read by telecom id alone.
    assertEquals(pluviometer, (call(assignments.getTelecomAssignmentPluviometer, s"$idTelecom") \ "id").as[Int])
    assertEquals(Seq(installation), ids(call(assignments.getInstallationTelecomAssignments, "801")))
    assertEquals(installation, (call(assignments.getInstallationTelecomAssignment, s"[$idTelecom, 801]") \ "id").as[Int])
    // There is no installation situation at site 802, which is a pluviometer site, so the pair
    // answers 404.
    assertEquals(Json.obj("error" -> 404), call(assignments.getInstallationTelecomAssignment, s"[$idTelecom, 802]"))
    // The telecom has no hydrometry situation, so this answers 404.
    assertEquals(Json.obj("error" -> 404), call(assignments.getTelecomAssignmentHydrometry, s"$idTelecom"))
    // A JSON string where a telecom id is expected answers 400.
    assertEquals(Json.obj("error" -> 400), call(assignments.getTelecomAssignmentQualitometer, "\"x\""))
  }
}
