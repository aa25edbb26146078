/*
 * Checks the sensor controller against a live database: types, sensors, read rights and the
 * reference rule. Two users are added before each test. Afterwards, equipment links of equipment
 * -95, sensors with TEST-SENSOR serials, types with TEST-SENSOR names and the users are removed.
 * The admin login sees every sensor, and the user login sees only those with administrator 9501.
 */
package controllers.sensor

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class SensorControllerTest {
  val controller: SensorController = inject(classOf[SensorController])
  val error404: JsValue = Json.obj("error" -> 404)
  val error409: JsValue = Json.obj("error" -> 409)

  @Before def users(): Unit = {
    addUser("sensor_admin", "1", None)
    addUser("sensor_user", "0", Some(9501))
  }

  @After def clean(): Unit = {
    // Only links of equipment -95 are removed, the equipment used in
    // keepsReferencesUniqueOutsideEquipments.
    execute("DELETE FROM mat_equipements_materiels WHERE typemateriel = 'sensor' AND idequipement = -95")
    execute("DELETE FROM mat_capteurs WHERE numserie LIKE 'TEST-SENSOR-%'")
    execute("DELETE FROM mat_types_capteurs WHERE nom LIKE 'TEST-SENSOR-%'")
    removeUsers("sensor_admin", "sensor_user")
  }

  /**
   * The reference defaults to an empty string; TEST-SENSOR-1 and TEST-SENSOR-2 both take it and
   * both are stored.
   */
  def createSensor(serial: String, administrator: Int, sensorType: Option[Int] = None, reference: String = ""): JsValue =
    call(controller.createSensor, Json.obj("login" -> "sensor_admin", "sensor" -> Json.obj("serialNumber" -> serial,
      "administrator" -> administrator, "reference" -> reference, "sensorType" -> sensorType)).toString)

  /**
   * Always updates as sensor_user and renames the serial to TEST-SENSOR-U, which still matches the
   * cleanup pattern.
   */
  def update(id: Int, reference: String): JsValue = call(controller.updateSensor, Json.obj("id" -> id, "login" -> "sensor_user",
    "sensor" -> Json.obj("serialNumber" -> "TEST-SENSOR-U", "reference" -> reference, "comment" -> "new")).toString)

  def ids(answer: JsValue): Seq[Int] = answer.as[JsArray].value.map(s => (s \ "id").as[Int]).toSeq

  @Test def managesSensorsAndTheirTypes(): Unit = {
    val created = call(controller.createType, """{"login": "sensor_admin", "sensorType": {"name": "TEST-SENSOR-type", "length": 2.5}}""")
    val typeId = (created \ "id").as[Int]
    assertEquals(2.5, (call(controller.getType, s"""{"id": $typeId}""") \ "length").as[Double], 0)
    assertTrue(call(controller.getTypes, "{}").as[JsArray].value.exists(t => (t \ "materielType").as[Int] == typeId))
    assertEquals(1, (call(controller.updateType, s"""{"login": "sensor_admin", "sensorType": {"materielType": $typeId, "name": "TEST-SENSOR-t2"}}""") \ "update").as[Int])
    assertEquals("TEST-SENSOR-t2", (call(controller.getType, s"""{"id": $typeId}""") \ "name").as[String])

    val mine = (createSensor("TEST-SENSOR-1", 9501, Some(typeId)) \ "id").as[Int]
    val other = (createSensor("TEST-SENSOR-2", 9502) \ "id").as[Int]
    val all = ids(call(controller.getSensors, """{"login": "sensor_admin"}"""))
    assertTrue(all.contains(mine) && all.contains(other))
    assertEquals(Seq(mine), ids(call(controller.getSensors, """{"login": "sensor_user"}""")))
    assertEquals(Json.arr(), call(controller.getSensors, """{"login": "nobody"}"""))
    assertEquals("TEST-SENSOR-1", (call(controller.getSensor, s"""{"id": $mine, "login": "sensor_user"}""") \ "serialNumber").as[String])
    assertEquals(error404, call(controller.getSensor, s"""{"id": $other, "login": "sensor_user"}"""))

    // The type is still used by TEST-SENSOR-1, so it is only closed: the answer is 206 and a
    // closing date is set.
    assertEquals(Json.obj("error" -> 206), call(controller.deleteType, s"""{"id": $typeId, "login": "sensor_admin"}"""))
    assertEquals(1, count("SELECT count(*) FROM mat_types_capteurs WHERE id = {id} AND datefermeture IS NOT NULL", "id" -> typeId))
    // Removing that sensor by SQL frees the type, so the second delete really removes it.
    execute("DELETE FROM mat_capteurs WHERE idcapteur = {id}", "id" -> mine)
    assertEquals(Json.obj("delete" -> 1), call(controller.deleteType, s"""{"id": $typeId, "login": "sensor_admin"}"""))

    // sensor_user updates TEST-SENSOR-2 although its administrator is 9502, so updates are not
    // limited by read rights.
    assertEquals(1, (update(other, "") \ "update").as[Int])
    val sensor = call(controller.getSensor, s"""{"id": $other, "login": "sensor_admin"}""")
    // createdBy holds the login of the update, sensor_user, not the admin who created the sensor.
    assertEquals(("new", "sensor_user"), ((sensor \ "comment").as[String], (sensor \ "createdBy").as[String]))
    assertEquals(error404, update(-1, ""))
    assertEquals(1, (call(controller.deleteSensor, s"""{"id": $other}""") \ "delete").as[Int])
    assertEquals(error404, call(controller.getSensor, s"""{"id": $other, "login": "sensor_admin"}"""))
  }

  /** A reference is unique among sensors, except on update of a sensor that an equipment holds */
  @Test def keepsReferencesUniqueOutsideEquipments(): Unit = {
    createSensor("TEST-SENSOR-3", 9501, reference = "TEST-SENSOR-REF")
    assertEquals(error409, createSensor("TEST-SENSOR-4", 9501, reference = "TEST-SENSOR-REF"))
    // The refused create stored nothing, so TEST-SENSOR-4 can be created again, this time with an
    // empty reference.
    val id = (createSensor("TEST-SENSOR-4", 9501) \ "id").as[Int]
    // Taking an existing reference on update is refused, just as on create.
    assertEquals(error409, update(id, "TEST-SENSOR-REF"))
    execute("INSERT INTO mat_equipements_materiels (idequipement, typemateriel, idmateriel) VALUES (-95, 'sensor', {id})", "id" -> id)
    // After the sensor is linked to equipment -95, the same update is accepted.
    assertEquals(1, (update(id, "TEST-SENSOR-REF") \ "update").as[Int])
  }
}
