/*
 * Answers a request for the SIM documents that match a code, returning them as a JSON array.
 * getSimFiles reads the "code" field and lists the files under the documents directory's
 * MATERIEL/SIM/ folder that have an allowed office or PDF extension. It narrows that list by the
 * code through FolderUtil and hands the result to getOutputs, which builds one FileOutput per file
 * with a URL, name, size and modification time. A message without a string "code" is logged and
 * answered with {"error":400}.
 */
package controllers.sim

import java.text.Normalizer
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class SimFilesController @Inject() (implicit logUtil: LogUtil) {
  val fileRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirFilesEnv = "DOCUMENTS_DIRECTORY"
  val urlFiles = "URL_UTILS"
  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  def getSimFiles(message : JsValue,
                  headers: Map[String, Any],
                  module : String,
                  user : String) : String = {
    message.validate[(String)](fileRead).fold(
      invalid = { error =>
        logUtil.error("Error validate Json to get files :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      valid  =  { case code =>
        val dirFiles = System.getenv(dirFilesEnv)
        val urlFiles = System.getenv(this.urlFiles)
        // The environment value is joined with no separator, so it must end with one for the path
        // to fall inside that directory.
        val directory = new java.io.File(dirFiles + "MATERIEL/SIM/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val resultOutput = getOutputs(FolderUtil.getListOfFilesWithExpression(listFiles, code), urlFiles)
        Json.toJson(resultOutput).toString
      }
    )
  }

  def getOutputs(list : Seq[java.io.File], url : String) : Seq[FileOutput] = {
    list.map { file =>
      logUtil.info("File : " + file.getAbsolutePath)

      val normalizerName =
        Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)

      val envDir = System.getenv(directoryEnv)
      // Drops as many leading characters as the upload directory path has, so the file must lie
      // under it: with /data and /data/MATERIEL/SIM/x.pdf this leaves /MATERIEL/SIM/x.pdf.
      var listPathEnv = file.getAbsolutePath.substring(envDir.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if (!listPathEnv.isEmpty) new FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
      else new FileOutput(url + file.getName, name, file.length(), file.lastModified())
    }
  }

  /**
   * Takes the text before the first dot and returns its second underscore piece, or else its
   * second space piece: "sim_carte 1.pdf" gives "carte 1" and "fiche 2.doc" gives "2"; a name with
   * no dot, underscore or space comes back whole.
   */
  def getName(nameFile : String) : String = {
    val splitName = nameFile.split("\\.")
    if (splitName.length > 1) {
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1) splitNameUnderscore(1)
      else if (splitNameSpace.length > 1) splitNameSpace(1)
      else nameFile
    } else nameFile
  }
}
