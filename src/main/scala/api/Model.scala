package api

import play.api.libs.json.JsValue

/** A job runner: the start hands it the messages of its routing keys */
trait Model {
  def execute(routingKey: String, message: JsValue): Unit
}
