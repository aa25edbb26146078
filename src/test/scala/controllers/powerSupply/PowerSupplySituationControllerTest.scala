/*
 * Checks power supply situations, which place a supply at a site on a date, and the assignment
 * reads derived from them. Before each test two users are added and one supply, TEST-PS-S1, is
 * created with its id kept in idPowerSupply. After each test its situations are deleted, then the
 * supply, then the users. The assignment endpoints read site type 1 as piezometer and 5 as
 * installation, and a situation's administrator decides which user sees it.
 */
package controllers.powerSupply

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class PowerSupplySituationControllerTest {
  val situations: PowerSupplySituationController = inject(classOf[PowerSupplySituationController])
  val assignments: PowerSupplyAssignmentController = inject(classOf[PowerSupplyAssignmentController])
  val powerSupplies: PowerSupplyController = inject(classOf[PowerSupplyController])
  /**
   * Set by `powerSupply` before each test; JUnit 4 builds a new instance per test, so it holds
   * only that test's supply.
   */
  var idPowerSupply = 0

  @Before def powerSupply(): Unit = {
    addUser("powerSupply_situation_admin", "1", None)
    addUser("powerSupply_situation_user", "0", Some(9611))
    idPowerSupply = (call(powerSupplies.createPowerSupply,
      """{"login": "powerSupply_situation_admin", "powerSupply": {"serialNumber": "TEST-PS-S1"}}""") \ "id").as[Int]
  }

  @After def clean(): Unit = {
    // Situations go before the supply they point to through idbatterie.
    execute("DELETE FROM mat_batteries_situations WHERE idbatterie = {id}", "id" -> idPowerSupply)
    execute("DELETE FROM mat_alimentations WHERE idalimentation = {id}", "id" -> idPowerSupply)
    removeUsers("powerSupply_situation_admin", "powerSupply_situation_user")
  }

  /**
   * Every situation gets status 1 and event 7. The administrator defaults to 9699, which neither
   * user holds, and the admin login is passed as the third argument of call.
   */
  def situation(siteType: Int, siteCode: Int, date: String, administrator: Int = 9699): Int =
    (call(situations.createPowerSupplySituation, Json.obj("idPowerSupply" -> idPowerSupply, "siteType" -> siteType,
      "siteCode" -> siteCode, "situationDate" -> date, "statusCode" -> 1, "eventCode" -> 7, "administrator" -> administrator).toString,
      "powerSupply_situation_admin") \ "id").as[Int]

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(s => (s \ "id").as[Int]).toSeq

  @Test def keepsTheSituationsOfAPowerSupply(): Unit = {
    val first = situation(1, 701, "2020-01-01")
    val last = situation(2, 702, "2021-01-01", 9611)
    val byId = s"""{"idPowerSupply": $idPowerSupply}"""
    // Newest first: the 2021 situation comes before the 2020 one.
    assertEquals(Seq(last, first), ids(call(situations.getPowerSupplySituations, byId)))
    assertEquals(701, (call(situations.getPowerSupplySituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(last, (call(situations.getLastPowerSupplySituationByPowerSupply, byId) \ "id").as[Int])
    // Site type 2, code 702, holds the latest situation, so it is listed there.
    assertEquals(Seq(last), ids(call(situations.getLastPowerSupplySituation, """{"siteType": 2, "siteCode": 702}""")))
    // Site 701 answers nothing, since its situation is no longer the supply's last one.
    assertEquals(Seq(), ids(call(situations.getLastPowerSupplySituation, """{"siteType": 1, "siteCode": 701}""")))
    // Search by event is not limited to last situations, so the older one is found.
    assertEquals(Seq(first), ids(call(situations.getPowerSupplySituationByEvent, """{"eventCode": 7, "siteType": 1, "siteCode": 701}""")))
    assertTrue(ids(call(situations.getAllPowerSupplyLastSituation, """{"login": "powerSupply_situation_admin"}""")).contains(last))
    // The user, administrator 9611, sees only the last situation, which was made with that
    // administrator.
    assertEquals(Seq(last), ids(call(situations.getAllPowerSupplyLastSituation, """{"login": "powerSupply_situation_user"}""")))
    assertEquals(Json.arr(), call(situations.getAllPowerSupplyLastSituation, """{"login": "nobody"}"""))
    val update = Json.obj("id" -> first, "situation" -> Json.obj("idPowerSupply" -> idPowerSupply, "siteType" -> 1, "siteCode" -> 703))
    // The update takes the login as the third argument; the changed site code is checked just
    // after.
    assertEquals(1, (call(situations.updatePowerSupplySituation, update.toString, "powerSupply_situation_admin") \ "update").as[Int])
    assertEquals(703, (call(situations.getPowerSupplySituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.updatePowerSupplySituation, (update + ("id" -> Json.toJson(-1))).toString))
    assertEquals(1, (call(situations.deletePowerSupplySituation, s"""{"id": $first}""") \ "delete").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.getPowerSupplySituation, s"""{"id": $first}"""))
    // A create body holding only a site code is refused with 400.
    assertEquals(Json.obj("error" -> 400), call(situations.createPowerSupplySituation, """{"siteCode": 1}"""))
    assertEquals(Json.obj("error" -> 400), call(situations.getAllPowerSupplyLastSituation, "{}"))
  }

  @Test def readsTheAssignmentsFromTheSituations(): Unit = {
    val piezometer = situation(1, 801, "2020-01-01")
    val installation = situation(5, 802, "2021-01-01")
    // The piezometer list includes the 2020 situation even though the 2021 one is later.
    assertTrue(ids(call(assignments.getPowerSupplyAssignmentPiezometers, "{}")).contains(piezometer))
    assertFalse(ids(call(assignments.getPowerSupplyAssignmentInstallations, "{}")).contains(piezometer))
    // The installation read returns the supply's type 5 situation.
    assertEquals(installation, (call(assignments.getPowerSupplyAssignmentInstallation, s"""{"idPowerSupply": $idPowerSupply}""") \ "id").as[Int])
    // This read takes the site code, 801, under the key idPowerSupply.
    assertEquals(Seq(piezometer), ids(call(assignments.getPiezometerPowerSupplyAssignments, """{"idPowerSupply": 801}""")))
    val pair = s"""{"idPowerSupply": $idPowerSupply, "siteCode": 801}"""
    assertEquals(piezometer, (call(assignments.getPiezometerPowerSupplyAssignment, pair) \ "id").as[Int])
    // The pair names a piezometer site, so asking for it as an installation answers 404.
    assertEquals(Json.obj("error" -> 404), call(assignments.getInstallationPowerSupplyAssignment, pair))
    assertEquals(Json.obj("error" -> 404), call(assignments.getPowerSupplyAssignmentHydrometry, s"""{"idPowerSupply": $idPowerSupply}"""))
    // This per-site read also needs siteCode, so the same body that gave 404 for hydrometry gives
    // 400 here.
    assertEquals(Json.obj("error" -> 400), call(assignments.getQualitometerPowerSupplyAssignment, s"""{"idPowerSupply": $idPowerSupply}"""))
  }
}
