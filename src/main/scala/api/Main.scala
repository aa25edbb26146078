/*
 * Runs the materiel service as a RabbitMQ RPC consumer. Settings come from environment variables
 * with defaults, and a Guice injector supplies a singleton PostgreSQL Database that runs
 * schema.sql when it is first built. Public methods of the listed controllers with the handler
 * signature are found by reflection and keyed `<area>.<method>`. Each delivery on the durable
 * queue is routed by its key: a handler's answer goes back to reply_to, job keys go to
 * ExcelController.execute, and unknown keys or failures are logged. Every delivery is acked,
 * whatever the outcome.
 */
package api

import com.google.inject.{AbstractModule, Guice, Injector, Provides, Singleton}
import com.rabbitmq.client._
import controllers.MonitoredMaterielController
import controllers.central._
import controllers.sensor._
import controllers.powerSupply._
import controllers.telecom._
import controllers.sim._
import controllers.equipment._
import controllers.importExcel.ExcelController
import fr.aquasys.rabbitmq.api.constant.MaterielRouting
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.{Database, Databases}
import play.api.libs.json.{JsValue, Json}

import java.lang.reflect.{InvocationTargetException, Method}
import scala.io.Source
import scala.jdk.CollectionConverters._

/** The start: settings, the injector, the RabbitMQ consumer that routes each message to its handler */
object Main {
  /**
   * The exchange and queue share one name; start binds every handler key and job key from the
   * exchange to this single queue.
   */
  val exchange = "materiel"
  val queue = "materiel"
  val logUtil = new LogUtil

  /**
   * Reads an environment variable, falling back to the default. For example, an unset
   * RABBITMQ_PORT gives "5672", which start turns into an Int.
   */
  def setting(name: String, default: String): String = sys.env.getOrElse(name, default)

  /** The controllers whose handlers answer RPC messages */
  val controllers: Seq[Class[_]] = Seq(
    classOf[CentralController], classOf[CentralSituationController], classOf[CentralAssignmentController],
    classOf[CentralChannelController], classOf[CentralRangeController], classOf[CentralFilesController],
    classOf[CentralPicturesController], classOf[SensorController], classOf[SensorFilesController],
    classOf[SensorPicturesController], classOf[SensorSituationController], classOf[SensorAssignmentController],
    classOf[PowerSupplyController], classOf[PowerSupplyFilesController], classOf[PowerSupplyPicturesController],
    classOf[PowerSupplySituationController], classOf[PowerSupplyAssignmentController], classOf[TelecomController],
    classOf[TelecomFilesController], classOf[TelecomPicturesController], classOf[TelecomSituationController],
    classOf[TelecomAssignmentController], classOf[SimController], classOf[SimFilesController],
    classOf[SimPicturesController], classOf[SimSituationController], classOf[SimAssignmentController],
    classOf[SimSubscriptionController], classOf[EquipmentController], classOf[EquipmentFilesController],
    classOf[EquipmentPicturesController], classOf[EquipmentSituationController],
    classOf[EquipmentAssignmentController], classOf[MonitoredMaterielController])

  /** The routing keys of the jobs, handed to ExcelController.execute */
  val jobKeys: Seq[String] =
    // These keys are bound to the queue but have no reflected handler, so handle returns None for
    // them and the consumer hands them to ExcelController.
    Seq(MaterielRouting.INTEGRATION_MATERIAL_ALL, MaterielRouting.MATERIEL_PURGE, MaterielRouting.INTEGRATION_MATERIAL_COMPTA)

  class DatabaseModule extends AbstractModule {
    /**
     * Singleton, so the schema script runs once per injector, and every controller and the tests
     * share this Database.
     */
    @Provides @Singleton
    def database(): Database = {
      val database = Databases("org.postgresql.Driver", setting("DATABASE_URL", "jdbc:postgresql://localhost:5432/materiel"),
        config = Map("username" -> setting("DATABASE_USER", "materiel"), "password" -> setting("DATABASE_PASSWORD", "materiel")))
      // Runs the whole schema.sql text as one statement before the Database is handed out; if it
      // throws, getInstance fails and no controller that needs the Database can be built.
      database.withConnection(_.createStatement().execute(Source.fromResource("schema.sql").mkString))
      database
    }
  }

  /**
   * Lazy: it is built on first use, by start, handlers or the test support.
   */
  lazy val injector: Injector = Guice.createInjector(new DatabaseModule)

  /**
   * The exact parameter classes a handler must declare. Because of erasure, any Map parameter
   * matches the second slot.
   */
  private val handlerParameters: Seq[Class[_]] = Seq(classOf[JsValue], classOf[Map[_, _]], classOf[String], classOf[String])

  /** `<area>.<handler>` -> (controller, handler), area being the controller's name less `Controller` */
  lazy val handlers: Map[String, (Any, Method)] = controllers.flatMap { controller =>
    // For example, CentralSituationController gives area "CentralSituation" and keys like
    // "centralSituation.createCentralSituation", with the first letter lowered.
    val area = controller.getSimpleName.stripSuffix("Controller")
    val instance = injector.getInstance(controller)
    // Keeps only methods whose parameter classes equal handlerParameters in order and that return
    // String; other public methods are never routed.
    controller.getMethods.toSeq.filter(method => method.getParameterTypes.toSeq == handlerParameters &&
      method.getReturnType == classOf[String]).map(method =>
      s"${area.head.toLower}${area.tail}.${method.getName}" -> (instance, method))
  }.toMap

  /** The handler's answer to a message, None when the routing key has no handler */
  def handle(routingKey: String, message: JsValue, headers: Map[String, Any]): Option[String] =
    // A key with no handler gives None without invoking anything.
    handlers.get(routingKey).map { case (instance, method) =>
      // The module and user headers become the third and fourth arguments, "" when absent. The
      // reflection wrapper is stripped so the consumer logs the handler's own exception.
      try method.invoke(instance, message, headers, headers.getOrElse("module", "").toString,
        headers.getOrElse("user", "").toString).asInstanceOf[String]
      catch { case e: InvocationTargetException => throw e.getCause }
    }

  /** Connects to RabbitMQ and consumes the queue; answers each RPC to its reply_to */
  def start(): Connection = {
    // Forces the injector first, so the schema exists before any message is consumed.
    injector
    val factory = new ConnectionFactory()
    factory.setHost(setting("RABBITMQ_HOST", "localhost"))
    factory.setPort(setting("RABBITMQ_PORT", "5672").toInt)
    factory.setUsername(setting("RABBITMQ_USER", "guest"))
    factory.setPassword(setting("RABBITMQ_PASSWORD", "guest"))
    val connection = factory.newConnection()
    val channel = connection.createChannel()
    channel.exchangeDeclare(exchange, BuiltinExchangeType.DIRECT, true)
    channel.queueDeclare(queue, true, false, false, null)
    // A direct exchange routes on exact key equality, so each handler key needs its own binding.
    handlers.keys.foreach(channel.queueBind(queue, exchange, _))
    jobKeys.foreach(channel.queueBind(queue, exchange, _))
    // Manual acknowledgement (autoAck false); the finally block below acks each delivery.
    channel.basicConsume(queue, false, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        try {
          // Null headers become an empty map, and LongString values become String so handle's
          // toString yields their text.
          val headers: Map[String, Any] = Option(properties.getHeaders).map(_.asScala.toMap).getOrElse(Map.empty[String, AnyRef])
            .map { case (key, value: LongString) => key -> value.toString case (key, value) => key -> value }
          // Json.parse throws on a body that is not JSON; the catch below logs it and the delivery
          // is still acked.
          handle(envelope.getRoutingKey, Json.parse(body), headers) match {
            // Replies through the default exchange to the reply queue, echoing the correlation id
            // so the caller can match the answer.
            case Some(answer) if properties.getReplyTo != null =>
              channel.basicPublish("", properties.getReplyTo,
                new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build(), answer.getBytes("UTF-8"))
            // An answer with no reply_to is dropped.
            case Some(_) =>
            case None if jobKeys.contains(envelope.getRoutingKey) =>
              injector.getInstance(classOf[ExcelController]).execute(envelope.getRoutingKey, Json.parse(body))
            // Any other routing key is logged and acked, so it is not redelivered.
            case None => logUtil.error(s"No handler for routing key ${envelope.getRoutingKey}")
          }
        } catch {
          // A failed message is logged, not requeued, because the ack in finally still runs.
          case e: Exception =>
            logUtil.error(s"Message on ${envelope.getRoutingKey} failed")
            logUtil.printError(e)
        } finally channel.basicAck(envelope.getDeliveryTag, false)
      }
    })
    logUtil.info(s"Consuming queue $queue with ${handlers.size} handlers")
    connection
  }

  def main(args: Array[String]): Unit = {
    start()
    // Blocks the main thread forever so the process stays up while the consumer handles
    // deliveries.
    Thread.currentThread().join()
  }
}
