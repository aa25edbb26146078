package controllers.importExcel

import api.Model
import constants.MaterielTypeConstants._
import fr.aquasys.daeau.job.model.JobParameters
import fr.aquasys.rabbitmq.api.constant.MaterielRouting
import play.api.libs.json.JsValue

import scala.collection.mutable

class ExcelController extends Model {

  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
      case MaterielRouting.INTEGRATION_MATERIAL_ALL =>
        executeIntegration(message)
      case MaterielRouting.MATERIEL_PURGE =>
        purge_materiel(message)
      case MaterielRouting.INTEGRATION_MATERIAL_COMPTA =>
        executeIntegrationCompta(message)
      // Any other routing key is ignored, with no log or error.
      case _: String =>
    }
  }

  /**
   * Only the full-integration key is returned, although execute also dispatches the purge and
   * accounting keys.
   */
  def getRoutingKey(): String = MaterielRouting.INTEGRATION_MATERIAL_ALL

  def handleError(e: Exception, jobExecutionId: Long): Unit = JobLogUtil.log(jobExecutionId, ERROR, e.getMessage, "")

  def purge_materiel(message: JsValue): String = {
    // A message that does not validate as JobParameters goes to the error branch and no purge
    // runs.
    message.validate[JobParameters] fold(
      error => anonfunPurgeMateriel1(error),
      jobParameters => anonfunPurgeMateriel2(jobParameters)
    )
  }

  def executeIntegration(message: JsValue): String = {
    message.validate[JobParameters] fold(
      error => anonfunExecuteIntegration1(error),
      jobParameters => anonfunExecuteIntegration2(jobParameters))
  }

  // First constant present in the headers, mapped to its column index
  private def dropWhileHead(constants: Seq[String], headers: mutable.Map[String, Int]): Option[Int] = {
    constants.dropWhile(constant => anonfunDropWhileHead1(headers, constant)).headOption.map(constant => anonfunDropWhileHead2(headers, constant))
  }

  def getIndexFromConstant(myConstants: Seq[String], headers: mutable.Map[String, Int], defaultCol : Int): Int = {
    // If no constant matches a header, the caller's default column is returned, so an empty
    // constants list always gives defaultCol.
    dropWhileHead(myConstants, headers).getOrElse(defaultCol)
  }
}
