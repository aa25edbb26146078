/*
 * Answers a request for equipment documents: the JSON message's "code" string selects, among Word,
 * Excel and PDF files under the documents directory's MATERIEL/EQUIPEMENTS folder, those matching
 * it. Each match becomes a FileOutput with URL, display name, size and modification time, and the
 * list is returned as a JSON array. Invalid JSON is logged and answered with an error object
 * holding 400.
 */
package controllers.equipment

import java.io.File
import java.text.Normalizer
import java.text.Normalizer.Form

import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json, __}
import utils.FolderUtil

import javax.inject.Inject

class EquipmentFilesController @Inject() (implicit logUtil: LogUtil) {

  val fileRead = (
    (__ \ "code").read[String]
    )

  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirFilesEnv = "DOCUMENTS_DIRECTORY"
  val urlFiles = "URL_UTILS"

  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  def getEquipmentFiles(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](fileRead).fold(errors => {
      logUtil.error(s"Error validate Json to get files :\n${JsError.toJson(errors).toString()}")
      Json.obj("error" -> 400).toString()
    }, code => {

      val dirFilesEnvValue = System.getenv(dirFilesEnv)
      val urlFilesValue = System.getenv(urlFiles)
      // The documents directory value is joined without a separator, so it must end with one.
      val directory = new File(dirFilesEnvValue + "MATERIEL/EQUIPEMENTS/")

      // List files with a specific extension
      val listFiles: Seq[File] = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
      // We want only files who coincide with code
      val listFilesWithGoodName: Seq[File] = FolderUtil.getListOfFilesWithExpression(listFiles, code)
      // Get list of outputs

      val resultOutput = getOutputs(listFilesWithGoodName, urlFilesValue)

      // return the list of outputs in Json
      Json.toJson(resultOutput).toString()
    })
  }

  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] = {
    list.map(file => {

      logUtil.info(s"File : ${file.getAbsolutePath}")

      // Lowercasing, decomposing accents and dropping non-ASCII turns "Écran.PDF" into
      // "ecran.pdf".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Form.NFD)
        .replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)

      val listPathEnv = System.getenv(directoryEnv)
      var listPathEnvReplaced =
        // Strips the upload directory by its length, so the file path must start with it: "/data/"
        // and "/data/MATERIEL/a.pdf" give "MATERIEL/a.pdf". Backslashes are then turned into URL
        // slashes.
        file.getAbsolutePath.substring(listPathEnv.length, file.getAbsolutePath.length)
      listPathEnvReplaced = listPathEnvReplaced.replaceAll("\\\\", "/")

      if (!listPathEnvReplaced.isEmpty) {
        FileOutput(url + listPathEnvReplaced, name, file.length(), file.lastModified())
      } else {
        FileOutput(url + file.getName, name, file.length(), file.lastModified())
      }
    })
  }

  /**
   * Returns the second underscore-separated part before the first dot, or else the second
   * space-separated part: "eq1_notice.pdf" gives "notice" and "a_b_c.pdf" gives "b". A name
   * without a dot, or without either separator, is returned whole.
   */
  def getName(nameFile: String): String = {
    val splitName = nameFile.split("\\.")
    if (splitName.length > 1) {
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1) {
        splitNameUnderscore(1)
      } else if (splitNameSpace.length > 1) {
        splitNameSpace(1)
      } else {
        nameFile
      }
    } else {
      nameFile
    }
  }
}
