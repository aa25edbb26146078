/*
 * End-to-end check: starts the real consumer, sends an RPC to "central.getCentrals" with a private
 * reply queue and a correlation id, and expects a JSON array answer carrying the same correlation
 * id.
 */
package api

import com.rabbitmq.client.AMQP
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

import java.util.UUID

class MainTest {
  @Test def answersAnRpcOverRabbitMq(): Unit = {
    // An admin user must exist for the handler to answer with a list.
    TestSupport.addUser("main_admin", "1", None)
    val connection = Main.start()
    try {
      val channel = connection.createChannel()
      val replyQueue = channel.queueDeclare().getQueue
      val correlationId = UUID.randomUUID().toString
      val properties = new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId(correlationId).build()
      channel.basicPublish(Main.exchange, "central.getCentrals", properties, """{"login": "main_admin"}""".getBytes("UTF-8"))
      // Polls every 100 ms for up to 20 seconds, since the reply arrives asynchronously.
      val deadline = System.currentTimeMillis() + 20000
      var reply = channel.basicGet(replyQueue, true)
      while (reply == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(100)
        reply = channel.basicGet(replyQueue, true)
      }
      assertNotNull(reply)
      assertEquals(correlationId, reply.getProps.getCorrelationId)
      assertTrue(Json.parse(reply.getBody).isInstanceOf[JsArray])
    } finally {
      // Closing the connection also stops the consumer that start registered.
      connection.close()
      TestSupport.removeUsers("main_admin")
    }
  }
}
