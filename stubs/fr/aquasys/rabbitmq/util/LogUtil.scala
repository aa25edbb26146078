// Stand-in for the maker's RabbitMQ logging helper: writes the service's log lines to the console.
package fr.aquasys.rabbitmq.util

import org.joda.time.DateTime

class LogUtil {
  private def print(level: String, message: String): Unit = println(s"${DateTime.now()} [$level] $message")

  def info(message: String): Unit = print("INFO", message)

  def debug(message: String): Unit = print("DEBUG", message)

  def error(message: String): Unit = print("ERROR", message)

  def printError(throwable: Throwable): Unit = print("ERROR", throwable.toString + "\n" + throwable.getStackTrace.mkString("\n"))
}
