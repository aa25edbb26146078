/*
 * Lists a central's Word, Excel and PDF documents as a JSON string. getCentralFiles reads a string
 * under "code" from the message, collects the files with allowed extensions under
 * MATERIEL/CENTRALES/ in the documents directory, and keeps those matched by that code. getOutputs
 * then maps each file to a FileOutput with its URL, a short name from getName, its size and its
 * modification time.
 */
package controllers.central

import java.io.File
import java.text.Normalizer.{normalize, Form}
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil.{getListOfFilesWithExpression, getListOfFilesWithExtensions}

class CentralFilesController @Inject() (implicit logUtil: LogUtil)  {

  val fileRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirFilesEnv = "DOCUMENTS_DIRECTORY"
  val urlFiles = "URL_UTILS"
  val allowExtensions: Seq[String] = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  def getCentralFiles(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(fileRead).fold(
      error => {
        logUtil.error("Error validate Json to get files :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => {
        val dirFiles: String = System.getenv(dirFilesEnv)
        val urlFilesEnv: String = System.getenv(urlFiles)
        // The environment value is joined with no separator, so it must end with one itself.
        val directory = new File(dirFiles+"MATERIEL/CENTRALES/")
        val listFiles: Seq[File] = getListOfFilesWithExtensions(directory, allowExtensions)
        val resultOutput = getOutputs(getListOfFilesWithExpression(listFiles, code), urlFilesEnv)
        Json.toJson(resultOutput).toString()
      }
    )
  }

  /**
    * Get an output for central
    * @param list List of all files
    * @return Ouput for the central
    */
  def getOutputs(list : Seq[File], url:String) : Seq[FileOutput] = {
    list.map(file => {
      logUtil.info("File : "+file.getAbsolutePath)
      // Lowercasing, NFD decomposition and removing non-ASCII characters strip accents, so
      // "Été.PDF" becomes "ete.pdf".
      val normalizerName = normalize(file.getName.toLowerCase, Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)
      // With UPLOAD_DIRECTORY "/data/", "/data/MATERIEL/CENTRALES/a.pdf" becomes
      // "MATERIEL/CENTRALES/a.pdf", and backslashes then become slashes for the URL.
      var listPathEnv = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\","/")
      if (!listPathEnv.isEmpty) {
        FileOutput(url+listPathEnv, name, file.length(), file.lastModified())
      } else {
        FileOutput(url+file.getName, name, file.length(), file.lastModified())
      }
    })
  }

  /**
   * Takes the text before the first dot and returns its second "_" piece, else its second space
   * piece, else the whole name: "ab_pump_2.pdf" gives "pump".
   */
  def getName(nameFile : String) : String = {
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
