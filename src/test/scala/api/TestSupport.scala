package api

import anorm._
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

/** The start's own injector and database, with the rows that the tests make */
object TestSupport {
  lazy val database: Database = Main.injector.getInstance(classOf[Database])

  def inject[T](controllerClass: Class[T]): T = Main.injector.getInstance(controllerClass)

  def execute(statement: String, parameters: NamedParameter*): Int =
    database.withConnection(implicit connection => SQL(statement).on(parameters: _*).executeUpdate())

  def count(statement: String, parameters: NamedParameter*): Int =
    database.withConnection(implicit connection => SQL(statement).on(parameters: _*).as(SqlParser.scalar[Int].single))

  def addUser(login: String, admin: String, contributorCode: Option[Double]): Unit = {
    execute("DELETE FROM users WHERE login = {login}", "login" -> login)
    execute("INSERT INTO users (login, admin, codecontributeur) VALUES ({login}, {admin}, {code})",
      "login" -> login, "admin" -> admin, "code" -> contributorCode)
  }

  def removeUsers(logins: String*): Unit = logins.foreach(login => execute("DELETE FROM users WHERE login = {login}", "login" -> login))

  /** Calls a handler with a message written as JSON text and parses its answer */
  def call(handler: (JsValue, Map[String, Any], String, String) => String, message: String, user: String = "test"): JsValue =
    Json.parse(handler(Json.parse(message), Map.empty, "", user))
}
