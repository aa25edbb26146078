package controllers.importExcel

import java.io.{File, FileOutputStream}
import java.sql.Connection
import java.util.Base64

import api.Model
import constant.JobState
import constants.MaterielTypeConstants
import controllers.importExcel.model.MaterielFilter
import fr.aquasys.daeau.job.model.JobParameters
import fr.aquasys.daeau.materiel.domain.Input.EquipmentMaterielDetailInput
import fr.aquasys.daeau.station.links.contributor.StationContributorLink
import org.joda.time.DateTime
import play.api.libs.json.{JsError, JsPath, Json, JsonValidationError}

import scala.util.{Failure, Success, Try}

class ExcelController extends Model {

  // Keeps the link only when it points to another contributor than the reference link
  def anonfunLoadXLSX18(stationContributorLinkRef: StationContributorLink, lstcont: StationContributorLink): IterableOnce[StationContributorLink] = {
    if (lstcont.idContributor != stationContributorLinkRef.idContributor) List(lstcont) else None
  }

  /**
   * Each of these logs an error under a fixed section label; the next two both use "CONTACT".
   */
  def anonfunLoadXLSX19(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "ACCES")

  def anonfunLoadXLSX20(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "CONTACT")

  def anonfunLoadXLSX21(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "CONTACT")

  def anonfunLoadXLSX22(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "EVENEMENTS")

  def anonfunLoadXLSX23(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "RESEAU")

  def anonfunLoadXLSX24(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "POINTS_EAU")

  def anonfunLoadXLSX25(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "PARAMETRAGES")

  def anonfunLoadXLSX26(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "EQUIPEMENT")

  def anonfunLoadXLSX27(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "MVT_EQUIPEMENT")

  def anonfunLoadXLSX28(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "LIGNE_TELEPHONIE")

  def anonfunLoadXLSX29(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "MVT_TELEPHONIE")

  def anonfunLoadXLSX30(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "INTERVENTIONS")

  /**
   * Logs the validation errors as JSON and yields an empty string.
   */
  def anonfunExecuteIntegrationCompta1(error: collection.Seq[(JsPath, collection.Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json to execute excel integration :\n" + JsError.toJson(error).toString)
    ""
  }

  def anonfunExecuteIntegrationCompta2(jobParameters: JobParameters): String = {
    val jobExecutionId = jobParameters.jobExecutionId
    val user = jobParameters.user.get

    JobLogUtil.log(jobExecutionId, JobState.INFO, "récupération du fichier ", "")

    Json.parse(jobParameters.filters.get.head).validate[MaterielFilter] fold (
      error => {
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters, " + error, "")
        ""
      },
      filters => {
        // Any exception while writing the file or loading it is caught here and logged as a job
        // error instead of being thrown.
        Try {
          val now = new DateTime().getMillis
          val stringdte = now.toString
          JobLogUtil.log(jobExecutionId, JobState.INFO, "création du fichier reçu", "", filters.nameOfFile.getOrElse(""))
          // Stored name is the sent name (or the default), job id, current millis and ".DONE",
          // e.g. "a.xlsx.42.<millis>.DONE", so files differ per job and per millisecond.
          val f = uploadedFile(filters.nameOfFile.getOrElse("importmateriel.xlsx") + "." + jobExecutionId + "." + stringdte + ".DONE")
          val fileOutputStream = new FileOutputStream(f)
          val asBytes = Base64.getDecoder.decode(filters.file)
          fileOutputStream.write(asBytes)

          JobLogUtil.setFileProcessed(f, jobExecutionId)

          //1er passage pour voir si on enregistre ou pas
          val dataIsGood = loadXLSXCompta(jobExecutionId, f, filters.dataIntegration.getOrElse(false), user, filters.validator, true, filters.nbHeaders, filters.nameOfFile.getOrElse(""), filters.updateImmo.getOrElse(false))

          if (dataIsGood) {
            JobLogUtil.log(jobExecutionId, JobState.INFO, "Begin Enreg", "")
            // Same arguments as the first pass except the flag set to false; rows are written only
            // when the whole file passed the first pass.
            loadXLSXCompta(jobExecutionId, f, filters.dataIntegration.getOrElse(false), user, filters.validator, false, filters.nbHeaders, filters.nameOfFile.getOrElse(""), filters.updateImmo.getOrElse(false))
          }
          else
            JobLogUtil.log(jobExecutionId, JobState.INFO, "No Enreg", "")
        } match {
          case Success(_) => "true"
          case Failure(err) =>
            JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error A  during file , error : " + err.getMessage + "\n" + err.printStackTrace(), "")
        }
      }
    )
    " "
  }

  private def uploadedFile(fileName: String): File = {
    val dataDir = sys.env.getOrElse("UPLOAD_DIRECTORY", "") + "_DATA/"
    val basePath = new File(dataDir).getCanonicalPath + File.separator
    val target = new File(dataDir + fileName)
    // Canonical paths resolve ".." and links, so a name that would leave the data directory is
    // refused before anything is written. basePath ends with a separator, so a sibling such as
    // "_DATA2" does not pass the prefix test.
    if (!target.getCanonicalPath.startsWith(basePath))
      throw new IllegalArgumentException("Invalid file name : " + fileName)
    target
  }

  /**
   * Inserts one detail row per part that is defined, tagged with its type name and the job id;
   * undefined parts are skipped. Only the telecom insert's result is returned, otherwise the
   * result is Unit.
   */
  def anonfunLoadXLSXCompta4(centrale: Option[Int], idEquipment: (Int, String), jobExecutionId: Long, capteur: Option[Int], alim: Option[Int], various: Option[Int], modem: Option[Long])(implicit c : Connection): Any = {
    if (centrale.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "central", centrale.get, Some(jobExecutionId.toInt)))
    if (capteur.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "sensor", capteur.get, Some(jobExecutionId.toInt)))
    if (alim.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "powerSupply", alim.get, Some(jobExecutionId.toInt)))
    if (various.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "variousMateriel", various.get, Some(jobExecutionId.toInt)))
    if (modem.isDefined)
      return materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "telecom", modem.get.toInt, Some(jobExecutionId.toInt)))
  }

}
