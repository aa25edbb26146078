/*
 * Answers a request carrying a "code" field with a JSON array describing matching document files
 * in the telecom folder of the documents directory. getTelecomFiles validates the message and
 * filters that folder's files through FolderUtil, first by extension and then by the code.
 * getOutputs turns each file into a FileOutput holding a URL, a display name from getName, the
 * file size and the modification time. Directories and the base URL are read from environment
 * variables on every call.
 */
package controllers.telecom

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

/**
  * Telecom Controller
  */
class TelecomFilesController @Inject()(implicit logUtil: LogUtil) {

  val fileRead: Reads[String] = (
    (JsPath \ "code").read[String]
    )

  val directoryEnv = "UPLOAD_DIRECTORY"

  val dirFilesEnv = "DOCUMENTS_DIRECTORY"

  val urlFiles = "URL_UTILS"

  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX",".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  /**
    *
    * This method allows to get file documents of telecom
    *
    * @param message JSON message received
    * @return a message with the result if is ok or not
    */

  def getTelecomFiles(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // A message without a string "code" field fails here and returns {"error":400} instead of a
    // list.
    message.validate[String](fileRead).fold(
      error => {
        logUtil.error("Error validate Json to get files :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        val dirFileUrl = System.getenv(dirFilesEnv)
        val url = System.getenv(urlFiles)
        // Plain string concatenation, so DOCUMENTS_DIRECTORY must end with a path separator.
        val directory = new File(dirFileUrl + "MATERIEL/TELECOM/")

        val listFilesWithExtensions = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val listFiles = FolderUtil.getListOfFilesWithExpression(listFilesWithExtensions, code)
        val resultOutput = getOutputs(listFiles, url)
        Json.toJson(resultOutput).toString
      })
  }

  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] = {

    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)

      // Lowercasing, NFD decomposition and dropping non-ASCII characters strip accents, e.g.
      // "Relais_Été.PDF" becomes "relais_ete.pdf".
      val normalizerName =
        Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD)
        .replaceAll("[^\\p{ASCII}]", "")

      val name = getName(normalizerName)

      val directory = System.getenv(directoryEnv)
      // The upload-directory prefix is cut off by its length without being compared, so each
      // absolute path is expected to start with UPLOAD_DIRECTORY.
      var listPathEnv = file.getAbsolutePath.substring(directory.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if(!listPathEnv.isEmpty)
        FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
      else
        FileOutput(url + file.getName, name, file.length(), file.lastModified())
    })
  }

  // Takes the part after the first "_" or " " of the name without extension
  def getName(nameFile: String): String = {
    // E.g. "a_relais.pdf" gives "relais", "a b.pdf" gives "b" and "a_b_c.pdf" gives "b"; a name
    // with no dot or no separator comes back whole, extension included.
    val splitName = nameFile.split("\\.")
    if (splitName.length > 1){
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1){
        splitNameUnderscore(1)
      }
      else if (splitNameSpace.length > 1){
        splitNameSpace(1)
      }
      else nameFile
    }
    else nameFile
  }
}
