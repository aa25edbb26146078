package controllers.importExcel

import java.io.{File, FileOutputStream}
import java.util.Base64

import api.Model
import constant.JobState
import controllers.importExcel.model.{MaterielFilter, PurgeMaterielFilter}
import fr.aquasys.daeau.job.model.JobParameters
import org.apache.poi.ss.usermodel._
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Json, JsonValidationError}

import scala.collection.mutable
import scala.util.{Failure, Success, Try}

class ExcelController extends Model {

  def anonfunPurgeMateriel1(error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json to execute purge materiel :\n" +
      play.api.libs.json.JsError.toJson(error).toString())
    ""
  }

  def anonfunPurgeMateriel3(jobExecutionId: Long, error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters, " + error, "")
    ""
  }

  def anonfunPurgeMateriel4(jobExecutionId: Long, filters: PurgeMaterielFilter): Any = {
    Try {
      val jobExecutionIdAPurger = filters.jobExecutionId
      // This purges the rows of the job named in the filter, while progress is logged under the
      // current job's id.
      val nb = materielDao.purgeMateriel(jobExecutionIdAPurger)
      JobLogUtil.log(jobExecutionId, JobState.INFO, nb.toString + " lignes purgé pour le jobExecutionId  " + jobExecutionIdAPurger, "")
    } match {
      case Success(_) =>
        "true"
      case Failure(err) =>
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error  , error : " + err.getMessage, "")
    }
  }

  def anonfunPurgeMateriel2(jobParameters: JobParameters): String = {

    val jobExecutionId = jobParameters.jobExecutionId
    // A missing user throws here, before START_DATA is logged, even though the purge never uses
    // it.
    val user = jobParameters.user.get
    JobLogUtil.log(jobExecutionId, JobState.START_DATA, " Begin purge materiel ", "")

    // Only the first filter string is read, and a missing or empty filter list throws before
    // validation. Both fold branches log to the job themselves, so the result is ignored and
    // END_DATA is logged on every path that gets past parsing.
    Json.parse(jobParameters.filters.get.head).validate[PurgeMaterielFilter].fold(
      error => anonfunPurgeMateriel3(jobExecutionId, error),
      filters => anonfunPurgeMateriel4(jobExecutionId, filters)
    )

    JobLogUtil.log(jobExecutionId, JobState.END_DATA, " End purge materiel ", "")
    " "
  }

  def anonfunExecuteIntegration1(error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json to execute excel integration :\n" +
      play.api.libs.json.JsError.toJson(error).toString())
    ""
  }

  def anonfunExecuteIntegration3(jobExecutionId: Long, error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters, " + error, "")
    ""
  }

  def anonfunExecuteIntegration4(jobExecutionId: Long, user: String, filters: MaterielFilter): Any = {
    Try {

      // The job id plus the millisecond suffix keeps files from separate runs apart.
      val now = new DateTime().getMillis
      val stringdte = now.toString()
      JobLogUtil.log(jobExecutionId, JobState.INFO, "création du fichier reçu", "", filters.nameOfFile.getOrElse(""))
      // the received file comes Base64-encoded and is written to the upload directory before being loaded
      val fileOutputStream = new FileOutputStream(sys.env.getOrElse("UPLOAD_DIRECTORY", "") + "_DATA/importmateriel.xlsx." + jobExecutionId + "." + stringdte + ".DONE")
      val asBytes = Base64.getDecoder.decode(filters.file)

      fileOutputStream.write(asBytes)
      // This must build exactly the same path as the stream above, sharing stringdte, or the wrong
      // file is loaded.
      val f = new File(sys.env.getOrElse("UPLOAD_DIRECTORY", "") + "_DATA/importmateriel.xlsx." + jobExecutionId + "." + stringdte + ".DONE")
      JobLogUtil.setFileProcessed(f, jobExecutionId)
      // An absent dataIntegration flag means false.
      loadXLSX(jobExecutionId, f, filters.dataIntegration.getOrElse(false), user)

    }
    match {
      case Success(_) =>
        "true"
      // A failure's result is whatever the job log returns, which is why the method returns Any.
      case Failure(err) =>
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error A  during file , error : " + err.getMessage + "\n" +
          err.printStackTrace(), "")
    }
  }

  def anonfunExecuteIntegration2(jobParameters: JobParameters) : String = {

    val jobExecutionId = jobParameters.jobExecutionId
    // A missing user throws here, before anything is logged for the job.
    val user = jobParameters.user.get

    JobLogUtil.log(jobExecutionId, JobState.INFO, "récupération du fichier ", "")

    Json.parse(jobParameters.filters.get.head).validate[MaterielFilter].fold(
      error => anonfunExecuteIntegration3(jobExecutionId, error),
      filters => anonfunExecuteIntegration4(jobExecutionId, user, filters))

    return " "
  }

  /**
   * This is true while the constant is not a known header name.
   */
  def anonfunDropWhileHead1(headers: mutable.Map[String, Int], constant: String): Boolean =
    headers.get(constant).isEmpty

  /**
   * This throws NoSuchElementException when the constant is not a header, so it is only safe once
   * anonfunDropWhileHead1 is false for it.
   */
  def anonfunDropWhileHead2(headers: mutable.Map[String, Int], constant: String): Int = headers(constant)

  // registers a string header cell under its column index
  def anonfunLoadXLSX2(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    // Only STRING cells become headers, so blank, numeric and formula cells are skipped. Repeated
    // header text keeps the last column index.
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX3(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX4(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX5(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX6(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX7(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX8(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX9(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX10(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def anonfunLoadXLSX11(rowFirst:Row, headers1:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers1 += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }
}
