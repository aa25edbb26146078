/*
 * Tests the channel and range handlers of one central. Before each test it creates an admin, a
 * central type and a central of that type, and afterwards it deletes channels, ranges, channel
 * types, the central and the type, children first.
 */
package controllers.central

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsNumber, JsObject, JsString, JsValue, Json}

class CentralChannelControllerTest {
  val channels: CentralChannelController = inject(classOf[CentralChannelController])
  val ranges: CentralRangeController = inject(classOf[CentralRangeController])
  val centrals: CentralController = inject(classOf[CentralController])
  val error400: JsValue = Json.obj("error" -> 400)
  /**
   * Ids of the rows made by the Before method, used by the cleanup and the messages.
   */
  var idType = 0
  var idCentral = 0

  @Before def central(): Unit = {
    addUser("channel_admin", "1", None)
    idType = (call(centrals.createType, """{"login": "channel_admin", "centralType": {"name": "TEST-CH-type"}}""") \ "id").as[Int]
    idCentral = (call(centrals.createCentral, s"""{"login": "channel_admin", "central": {"serialNumber": "TEST-CH-1",
      "centralType": $idType}}""") \ "id").as[Int]
  }

  @After def clean(): Unit = {
    execute("DELETE FROM mat_centrales_voies WHERE idcentrale = {id}", "id" -> idCentral)
    execute("DELETE FROM mat_centrales_range WHERE idcentrale = {id}", "id" -> idCentral)
    execute("DELETE FROM mat_centrales_voie_types WHERE typecentrale = {id}", "id" -> idType)
    execute("DELETE FROM mat_centrales WHERE idcentrale = {id}", "id" -> idCentral)
    execute("DELETE FROM mat_types_centrales WHERE id = {id}", "id" -> idType)
    removeUsers("channel_admin")
  }

  /**
   * Uses count to read the single id returned by INSERT ... RETURNING.
   */
  def channelType(name: String): Int =
    count("INSERT INTO mat_centrales_voie_types (typecentrale, voie) VALUES ({type}, {name}) RETURNING id", "type" -> idType, "name" -> name)

  def get(id: Int): JsValue = call(channels.getCentralChannels, s"""{"centralId": $id}""")

  def message(channel: JsObject): String = Json.obj("channel" -> channel, "login" -> "channel_admin").toString

  @Test def keepsTheChannelsOfACentral(): Unit = {
    val first = channelType("TEST-CH-voie1")
    val second = channelType("TEST-CH-voie2")
    val defaults = Json.arr(Json.obj("centralId" -> idCentral, "channelId" -> first, "name" -> "TEST-CH-voie1"),
      Json.obj("centralId" -> idCentral, "channelId" -> second, "name" -> "TEST-CH-voie2"))
    // With no stored channel, the central lists one default per channel type of its type, using
    // the type row id as channelId and its label as name.
    assertEquals(defaults, get(idCentral))
    // An unknown central gives an empty array, not an error.
    assertEquals(Json.arr(), get(-1))
    val channel = Json.obj("centralId" -> idCentral, "channelId" -> first, "name" -> "Niveau", "periodicity" -> 15)
    // The answer's id echoes the channelId; a second create of the same channel reports insert 0.
    assertEquals(Json.obj("id" -> first, "insert" -> 1), call(channels.createChannel, message(channel)))
    assertEquals(Json.obj("id" -> first, "insert" -> 0), call(channels.createChannel, message(channel)))
    // Once a channel is stored, only stored channels are listed and the defaults disappear.
    assertEquals(Json.arr(channel), get(idCentral))
    // A channel without channelId is rejected with 400.
    assertEquals(error400, call(channels.createChannel, message(channel - "channelId")))
    assertEquals(Json.obj("update" -> 1), call(channels.updateChannel, message(channel + ("name" -> JsString("Pluie")))))
    assertEquals(Json.arr(channel + ("name" -> JsString("Pluie"))), get(idCentral))
    // Updating an id with no stored channel reports update 0 rather than an error.
    assertEquals(Json.obj("update" -> 0), call(channels.updateChannel, message(channel + ("channelId" -> JsNumber(-1)))))
    // The centralId of -1 inside the list is expected to be replaced by the top-level centralId;
    // after this call only the second channel is listed, so the whole list is replaced.
    val all = Json.obj("centralId" -> idCentral, "login" -> "channel_admin", "channels" -> Json.arr(
      Json.obj("centralId" -> -1, "channelId" -> second, "register" -> "40001")))
    assertEquals(Json.obj("update" -> 1), call(channels.updateAllChannel, all.toString))
    val secondChannel = Json.obj("centralId" -> idCentral, "channelId" -> second, "register" -> "40001")
    assertEquals(Json.arr(secondChannel), get(idCentral))
    assertEquals(error400, call(channels.deleteChannel, message(secondChannel - "channelId")))
    assertEquals(Json.obj("delete" -> 1), call(channels.deleteChannel, message(secondChannel)))
    // Deleting the last stored channel brings back the default list.
    assertEquals(defaults, get(idCentral))
    assertEquals(error400, call(channels.getCentralChannels, """{"id": 1}"""))
    assertEquals(error400, call(channels.updateChannel, """{"channel": {"channelId": 1}, "login": "channel_admin"}"""))
    assertEquals(error400, call(channels.updateAllChannel, s"""{"centralId": $idCentral, "login": "channel_admin"}"""))
  }

  @Test def readsTheRangesOfACentral(): Unit = {
    execute("INSERT INTO mat_centrales_range (idcentrale, heuredebut, heurefin, modetransmission) VALUES " +
      "({id}, '12:00', '18:00', 2), ({id}, '06:00', '12:00', 1)", "id" -> idCentral)
    // The ranges were inserted with 12:00 first but are expected back sorted by start hour, 06:00
    // first.
    assertEquals(Json.arr(Json.obj("centralId" -> idCentral, "startHour" -> "06:00", "endHour" -> "12:00", "modetransmission" -> 1),
      Json.obj("centralId" -> idCentral, "startHour" -> "12:00", "endHour" -> "18:00", "modetransmission" -> 2)),
      call(ranges.getCentralRange, s"""{"centralId": $idCentral}"""))
    assertEquals(Json.arr(), call(ranges.getCentralRange, """{"centralId": -1}"""))
    // A message with "id" instead of "centralId" gives 400.
    assertEquals(error400, call(ranges.getCentralRange, """{"id": 1}"""))
  }
}
