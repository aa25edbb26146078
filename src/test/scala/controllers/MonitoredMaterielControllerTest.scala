/*
 * Tests MonitoredMaterielController through its handlers. The fixtures are built with the central
 * and power-supply controllers, and the SQL cleanup removes every row whose serial starts with
 * TEST-M-. Both users follow station 9701 of site type 2, so site 9702 serves as an unmonitored
 * station.
 */
package controllers

import api.TestSupport._
import controllers.central.{CentralController, CentralSituationController}
import controllers.powerSupply.{PowerSupplyController, PowerSupplySituationController}
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class MonitoredMaterielControllerTest {
  val controller: MonitoredMaterielController = inject(classOf[MonitoredMaterielController])
  val centrals: CentralController = inject(classOf[CentralController])
  val centralSituations: CentralSituationController = inject(classOf[CentralSituationController])
  val powerSupplies: PowerSupplyController = inject(classOf[PowerSupplyController])
  val powerSupplySituations: PowerSupplySituationController = inject(classOf[PowerSupplySituationController])

  /**
   * monitored_admin has admin "1"; monitored_user is a non-admin with contributor code 9501, which
   * matches the administrator 9501 used in the rights test.
   */
  @Before def users(): Unit = {
    addUser("monitored_admin", "1", None)
    addUser("monitored_user", "0", Some(9501))
    Seq("monitored_admin", "monitored_user").foreach(login =>
      execute("INSERT INTO stations_suivies (login, typesite, codesite) VALUES ({login}, 2, 9701)", "login" -> login))
  }

  /**
   * Situations are deleted before their materiel, and the power-supply situations are found
   * through the TEST-M- serials.
   */
  @After def clean(): Unit = {
    execute("DELETE FROM mat_centrales_situations WHERE idcentrale IN (SELECT idcentrale FROM mat_centrales WHERE numserie LIKE 'TEST-M-%')")
    execute("DELETE FROM mat_centrales WHERE numserie LIKE 'TEST-M-%'")
    execute("DELETE FROM mat_batteries_situations WHERE idbatterie IN (SELECT idalimentation FROM mat_alimentations WHERE numserie LIKE 'TEST-M-%')")
    execute("DELETE FROM mat_alimentations WHERE numserie LIKE 'TEST-M-%'")
    execute("DELETE FROM stations_suivies WHERE login LIKE 'monitored_%'")
    removeUsers("monitored_admin", "monitored_user")
  }

  def central(serial: String): Int =
    (call(centrals.createCentral, s"""{"login": "monitored_admin", "central": {"serialNumber": "$serial"}}""") \ "id").as[Int]

  /**
   * Defaults place the situation on the followed station 9701 with administrator 9599, which
   * differs from the user's 9501.
   */
  def situation(idCentral: Int, status: Int, date: String, siteCode: Int = 9701, administrator: Int = 9599): Int =
    (call(centralSituations.createCentralSituation, Json.obj("idCentral" -> idCentral, "siteType" -> 2, "siteCode" -> siteCode,
      "statusCode" -> status, "situationDate" -> date, "administrator" -> administrator).toString) \ "id").as[Int]

  /**
   * Reduces the answer to (materielType, idMateriel) pairs, keeping their order for the indexOf
   * check.
   */
  def materiels(answer: JsValue): Seq[(String, Int)] =
    answer.as[JsArray].value.map(m => ((m \ "materielType").as[String], (m \ "idMateriel").as[Int])).toSeq

  /**
   * The central whose last status is 3 must be listed; the one whose later status is 1 must not.
   */
  @Test def listsTheMaterielInMaintenanceAndThePowerSuppliesToReplace(): Unit = {
    val inMaintenance = central("TEST-M-1")
    situation(inMaintenance, 3, "2021-01-01")
    val repaired = central("TEST-M-2")
    situation(repaired, 3, "2021-01-01")
    situation(repaired, 1, "2022-01-01")
    // The supply with lifeTime 12 is expected in the list and the one with 1200 is not, though
    // both have the same 2020 situation.
    val worn = (call(powerSupplies.createPowerSupply, """{"login": "monitored_admin", "powerSupply": {"serialNumber": "TEST-M-3", "lifeTime": 12}}""") \ "id").as[Int]
    call(powerSupplySituations.createPowerSupplySituation, s"""{"idPowerSupply": $worn, "statusCode": 1, "situationDate": "2020-01-01"}""")
    val fresh = (call(powerSupplies.createPowerSupply, """{"login": "monitored_admin", "powerSupply": {"serialNumber": "TEST-M-4", "lifeTime": 1200}}""") \ "id").as[Int]
    call(powerSupplySituations.createPowerSupplySituation, s"""{"idPowerSupply": $fresh, "statusCode": 1, "situationDate": "2020-01-01"}""")
    val answer = materiels(call(controller.getMaintenanceMateriel, "{}"))
    assertTrue(answer.contains(("central", inMaintenance)) && answer.contains(("powerSupply", worn)))
    assertFalse(answer.contains(("central", repaired)) || answer.contains(("powerSupply", fresh)))
    // Expects centrals to be listed before power supplies.
    assertTrue(answer.indexOf(("central", inMaintenance)) < answer.indexOf(("powerSupply", worn)))
  }

  /**
   * The admin sees both centrals on the followed station but not the one on 9702.
   */
  @Test def listsTheMaterielOfTheMonitoredStationsByUserRights(): Unit = {
    val managed = central("TEST-M-5")
    situation(managed, 1, "2021-01-01", administrator = 9501)
    val other = central("TEST-M-6")
    situation(other, 1, "2021-01-01")
    val elsewhere = central("TEST-M-7")
    situation(elsewhere, 1, "2021-01-01", siteCode = 9702)
    val all = materiels(call(controller.getMonitoredMateriel, """{"login": "monitored_admin"}"""))
    assertTrue(all.contains(("central", managed)) && all.contains(("central", other)))
    assertFalse(all.contains(("central", elsewhere)))
    // The non-admin sees only the central whose situation administrator matches its contributor
    // code.
    assertEquals(Seq(("central", managed)), materiels(call(controller.getMonitoredMateriel, """{"login": "monitored_user"}""")))
    // An unknown login and a message without a login both give the 400 error body.
    assertEquals(Json.obj("error" -> 400), call(controller.getMonitoredMateriel, """{"login": "monitored_nobody"}"""))
    assertEquals(Json.obj("error" -> 400), call(controller.getMonitoredMateriel, "{}"))
  }
}
