package utils

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.Json

object MaterielUtils {

  /** Logs the error and answers the JSON error body that every handler returns on failure */
  def getJsonError(logUtil: LogUtil, message: String, code: Int = 400): String = {
    logUtil.error(message)
    Json.obj("error" -> code).toString()
  }
}
