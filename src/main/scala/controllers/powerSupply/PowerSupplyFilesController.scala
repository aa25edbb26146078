/*
 * Returns, as a JSON string, the documents found for the code given in a JSON message.
 * getPowerSupplyFiles reads that code and asks FolderUtil for the files under MATERIEL/BATTERIES/
 * in DOCUMENTS_DIRECTORY, filtered by allowExtensions and then by the code. It hands the matches
 * to getOutputs. getOutputs builds a FileOutput per file from a URL (URL_UTILS plus the path
 * relative to UPLOAD_DIRECTORY), a display name from getName, the file size and the modification
 * time.
 */
package controllers.powerSupply

import java.io.File
import java.text.Normalizer
import java.text.Normalizer.Form

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class PowerSupplyFilesController @Inject() (implicit logUtil: LogUtil) {

    /**
     * Requires a string field "code"; a missing or non-string field sends the request down the
     * error branch.
     */
    val fileRead: Reads[String] = (JsPath \ "code").read[String]
    val directoryEnv: String = "UPLOAD_DIRECTORY"
    val dirFilesEnv: String = "DOCUMENTS_DIRECTORY"
    val urlFiles: String = "URL_UTILS"
    val allowExtensions: Seq[String] = Seq[String](".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS",
        ".xlsx", ".XLSX", ".pdf", ".PDF")

    def getPowerSupplyFiles (message : JsValue, headers: Map[String, Any], module: String, user: String): String = {
        // A bad message is not thrown: the error is logged and the caller receives the string
        // {"error":400}.
        message.validate(fileRead).fold(
            error => {
                logUtil.error("Error validate Json to get files :\n" + JsError.toJson(error).toString)
                Json.obj(
                    "error" -> 400
                ).toString()
            },
            code => {
                val dirPath: String = System.getenv(dirFilesEnv)
                val url: String = System.getenv(urlFiles)
                // The directory is joined by plain concatenation, so the value needs a trailing
                // separator; for example /docs/ gives /docs/MATERIEL/BATTERIES/.
                val directory: File = new File(dirPath + "MATERIEL/BATTERIES/")
                val listFiles: Seq[File] = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
                val resultOutput: Seq[FileOutput] = getOutputs(FolderUtil.getListOfFilesWithExpression(listFiles, code), url)
                Json.toJson(resultOutput).toString
            }
        )
    }

    def getOutputs (list: Seq[File], url: String): Seq[FileOutput] = {
        list
            .map(file => {
                logUtil.info("File : " + file.getAbsolutePath)
                // Lower-cases the name, decomposes accented letters, then drops non-ASCII marks,
                // so Pile_Été.PDF becomes pile_ete.pdf before getName sees it.
                val normalizerName: String = Normalizer.normalize(file.getName.toLowerCase(), Form.NFD).replaceAll("[^\\p{ASCII}]", "")
                val name: String = getName(normalizerName)
                // path relative to the upload directory, with forward slashes
                var listPathEnv: String = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
                listPathEnv = listPathEnv.replaceAll("\\\\", "/")
                // Example: with UPLOAD_DIRECTORY /up, /up/MATERIEL/BATTERIES/a.pdf yields
                // URL_UTILS + /MATERIEL/BATTERIES/a.pdf; an empty remainder falls back to the bare
                // file name.
                !listPathEnv.isEmpty match {
                    case true => FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
                    case _ => FileOutput(url + file.getName, name, file.length(), file.lastModified())
                }
            })
    }

    // Part of the base name after the first underscore or space, else the whole name
    def getName (nameFile: String): String = {
        // Example: pile_ab12.pdf gives pile_ab12 then ab12; only the piece between the first and
        // second separator is kept, so a_b_c.pdf gives b.
        val splitName: Array[String] = nameFile.split("\\.")
        if (splitName.length > 1) {
            val splitNameUnderscore: Array[String] = splitName(0).split("_")
            val splitNameSpace: Array[String] = splitName(0).split(" ")
            if (splitNameUnderscore.length > 1) {
                splitNameUnderscore(1)
            } else {
                if (splitNameSpace.length > 1)
                    splitNameSpace(1)
                else
                    // Also reached for report.pdf, so the extension stays in the returned name.
                    nameFile
            }
        } else {
            nameFile
        }
    }

}
