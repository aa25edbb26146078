/*
 * Tests the links between SIMs and subscriptions using negative ids that only this test uses, so
 * cleanup can delete them by SIM id; no SIM or user rows are created. Creating a link answers the
 * counts of rows updated, inserted and deleted.
 */
package controllers.sim

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

class SimSubscriptionControllerTest {
  val controller: SimSubscriptionController = inject(classOf[SimSubscriptionController])
  val error400: JsValue = Json.obj("error" -> 400)

  @After def clean(): Unit = execute("DELETE FROM mat_sims_abonnements WHERE idsim IN (-981, -982)")

  /**
   * Links a SIM to a subscription from the given start date as login "sim", and answers the
   * controller's JSON unchanged.
   */
  def link(idSim: Int, idSubscription: Int, start: String): JsValue = call(controller.createSimSubscription, Json.obj("login" -> "sim",
    "simSubscription" -> Json.obj("idSim" -> idSim, "idSubscription" -> idSubscription, "startDate" -> start)).toString)

  def pairs(answer: JsValue): Seq[(Int, Int)] =
    answer.as[JsArray].value.map(s => ((s \ "idSim").as[Int], (s \ "idSubscription").as[Int])).toSeq

  @Test def keepsTheSubscriptionsOfSims(): Unit = {
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0), link(-981, -991, "2020-01-01"))
    link(-982, -991, "2021-01-01")
    link(-981, -992, "2022-01-01")
    // Both listings put the newest start date first: 2022 before 2020, and 2021 before 2020.
    assertEquals(Seq((-981, -992), (-981, -991)), pairs(call(controller.getAllSubscriptionBySim, """{"id": -981}""")))
    assertEquals(Seq((-982, -991), (-981, -991)), pairs(call(controller.getAllSimBySubscription, """{"id": -991}""")))
    val last = pairs(call(controller.getAllSubscriptionLastSituation, "{}"))
    // The last-situation listing keeps only each SIM's newest link, so -981's older link to -991
    // is absent.
    assertTrue(last.containsSlice(Seq((-981, -992), (-982, -991))) && !last.contains((-981, -991)))
    // Afterwards only the newest link of SIM -981 (to -992) has an endDate; the 2020 link still
    // has none.
    assertEquals(1, (call(controller.closeLastSimSubscription, """{"login": "sim", "id": -981}""") \ "update").as[Int])
    val closed = call(controller.getAllSubscriptionBySim, """{"id": -981}""").as[JsArray].value.map(s => (s \ "endDate").isDefined)
    assertEquals(Seq(true, false), closed.toSeq)
    assertEquals(1, (call(controller.delete, """{"idSim": -982, "idSubscription": -991}""") \ "delete").as[Int])
    assertEquals(Seq((-981, -991)), pairs(call(controller.getAllSimBySubscription, """{"id": -991}""")))
    assertEquals(error400, call(controller.createSimSubscription, """{"login": "sim", "simSubscription": {"idSim": 1}}"""))
    assertEquals(error400, call(controller.closeLastSimSubscription, """{"id": -981}"""))
    assertEquals(error400, call(controller.delete, """{"idSim": -981}"""))
    assertEquals(error400, call(controller.getAllSimBySubscription, "{}"))
    assertEquals(error400, call(controller.getAllSubscriptionBySim, """{"id": "x"}"""))
  }
}
