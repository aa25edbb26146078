/*
 * Checks sensor situations and the assignment reads built from them. Before each test two users
 * are added and a sensor, TEST-SENSOR-S1, is created with its id kept in idSensor. After each test
 * its situations, the sensor and the users are deleted in that order. Site type 1 is read as
 * piezometer and 2 as hydrometry, and a situation's administrator decides which user sees it.
 */
package controllers.sensor

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class SensorSituationControllerTest {
  val situations: SensorSituationController = inject(classOf[SensorSituationController])
  val assignments: SensorAssignmentController = inject(classOf[SensorAssignmentController])
  val sensors: SensorController = inject(classOf[SensorController])
  /**
   * Reset by `sensor` before each test, on a fresh instance under JUnit 4.
   */
  var idSensor = 0

  @Before def sensor(): Unit = {
    addUser("sensor_situation_admin", "1", None)
    // The user's administrator, 9601, matches the one given to the later situation in
    // keepsTheSituationsOfASensor.
    addUser("sensor_situation_user", "0", Some(9601))
    idSensor = (call(sensors.createSensor, """{"login": "sensor_situation_admin", "sensor": {"serialNumber": "TEST-SENSOR-S1"}}""") \ "id").as[Int]
  }

  @After def clean(): Unit = {
    // Situations go first since they point to the sensor through idcapteur; after
    // deletesASensorWithItsSituations, both deletes find nothing.
    execute("DELETE FROM mat_capteurs_situations WHERE idcapteur = {id}", "id" -> idSensor)
    execute("DELETE FROM mat_capteurs WHERE idcapteur = {id}", "id" -> idSensor)
    removeUsers("sensor_situation_admin", "sensor_situation_user")
  }

  /**
   * Each situation gets status 1 and event 8, with administrator 9699 unless another is given.
   */
  def situation(siteType: Int, siteCode: Int, date: String, administrator: Int = 9699): Int =
    (call(situations.createSensorSituation, Json.obj("idSensor" -> idSensor, "siteType" -> siteType, "siteCode" -> siteCode,
      "situationDate" -> date, "statusCode" -> 1, "eventCode" -> 8, "administrator" -> administrator).toString,
      "sensor_situation_admin") \ "id").as[Int]

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(s => (s \ "id").as[Int]).toSeq

  @Test def keepsTheSituationsOfASensor(): Unit = {
    val first = situation(1, 9611, "2020-01-01")
    val last = situation(2, 9612, "2021-01-01", 9601)
    // Newest first by situation date.
    assertEquals(Seq(last, first), ids(call(situations.getSensorSituations, s"""{"idSensor": $idSensor}""")))
    assertEquals(9611, (call(situations.getSensorSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(last, (call(situations.getLastSensorSituationBySensor, s"""{"idSensor": $idSensor}""") \ "id").as[Int])
    assertEquals(Seq(last), ids(call(situations.getLastSensorSituation, """{"siteType": 2, "siteCode": 9612}""")))
    // The event search also finds the 2020 situation, which is no longer the last.
    assertEquals(Seq(first), ids(call(situations.getSensorSituationByEvent, """{"eventCode": 8, "siteType": 1, "siteCode": 9611}""")))
    assertTrue(ids(call(situations.getAllSensorLastSituation, """{"login": "sensor_situation_admin"}""")).contains(last))
    // Only the situation made with administrator 9601 reaches the user.
    assertEquals(Seq(last), ids(call(situations.getAllSensorLastSituation, """{"login": "sensor_situation_user"}""")))
    assertEquals(Json.arr(), call(situations.getAllSensorLastSituation, """{"login": "nobody"}"""))
    val update = Json.obj("id" -> first, "situation" -> Json.obj("idSensor" -> idSensor, "siteType" -> 1, "siteCode" -> 9613))
    // Unlike the power supply situation update, this one is called without a login.
    assertEquals(1, (call(situations.updateSensorSituation, update.toString) \ "update").as[Int])
    assertEquals(9613, (call(situations.getSensorSituation, s"""{"id": $first}""") \ "siteCode").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.updateSensorSituation, (update + ("id" -> Json.toJson(-1))).toString))
    assertEquals(1, (call(situations.deleteSensorSituation, s"""{"id": $first}""") \ "delete").as[Int])
    assertEquals(Json.obj("error" -> 404), call(situations.getSensorSituation, s"""{"id": $first}"""))
  }

  @Test def readsTheAssignmentsFromTheSituations(): Unit = {
    val piezometer = situation(1, 9621, "2020-01-01")
    val hydrometry = situation(2, 9622, "2021-01-01")
    assertTrue(ids(call(assignments.getSensorAssignmentPiezometers, "{}")).contains(piezometer))
    // The hydrometry list leaves out the type 1 situation.
    assertFalse(ids(call(assignments.getSensorAssignmentHydrometries, "{}")).contains(piezometer))
    assertEquals(hydrometry, (call(assignments.getSensorAssignmentHydrometry, s"""{"idSensor": $idSensor}""") \ "id").as[Int])
    // The site code, 9621, goes under the key idSensor.
    assertEquals(Seq(piezometer), ids(call(assignments.getPiezometerSensorAssignments, """{"idSensor": 9621}""")))
    assertEquals(piezometer, (call(assignments.getPiezometerSensorAssignment, s"""{"idSensor": $idSensor, "siteCode": 9621}""") \ "id").as[Int])
    // The sensor was never at piezometer 9622, which is a hydrometry site here, so the pair
    // answers 404.
    assertEquals(Json.obj("error" -> 404), call(assignments.getPiezometerSensorAssignment, s"""{"idSensor": $idSensor, "siteCode": 9622}"""))
    assertEquals(Json.obj("error" -> 404), call(assignments.getSensorAssignmentQualitometer, s"""{"idSensor": $idSensor}"""))
    // An empty body is refused with 400.
    assertEquals(Json.obj("error" -> 400), call(assignments.getSensorAssignmentPluviometer, "{}"))
  }

  @Test def deletesASensorWithItsSituations(): Unit = {
    situation(1, 9631, "2020-01-01")
    // The sensor is deleted while a situation still points to it.
    assertEquals(1, (call(sensors.deleteSensor, s"""{"id": $idSensor}""") \ "delete").as[Int])
    // Its situations went with it: neither the site nor the sensor lists anything afterwards.
    assertEquals(Json.arr(), call(assignments.getPiezometerSensorAssignments, """{"idSensor": 9631}"""))
    assertEquals(Json.arr(), call(situations.getSensorSituations, s"""{"idSensor": $idSensor}"""))
  }
}
