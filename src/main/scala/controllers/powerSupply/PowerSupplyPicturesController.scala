/*
 * Returns, as a JSON string, the pictures found for the code given in a JSON message.
 * getPowerSupplyPictures reads that code and lists image files under MATERIEL/BATTERIES/ in
 * PICTURES_DIRECTORY through FolderUtil, keeping the allowed extensions and then narrowing by the
 * code. getOutputs maps each match to a PictureOutput. Each one carries a URL made from URL_UTILS
 * and the path below UPLOAD_DIRECTORY, the name from getName, the byte size and the last-modified
 * time.
 */
package controllers.powerSupply

import java.io.File
import java.text.Normalizer
import java.text.Normalizer.Form

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class PowerSupplyPicturesController @Inject() (implicit logUtil: LogUtil) {

    /**
     * Only a string "code" field passes; anything else triggers the logged error reply.
     */
    val pictureRead: Reads[String] = (JsPath \ "code").read[String]
    val directoryEnv: String = "UPLOAD_DIRECTORY"
    val dirPicturesEnv: String = "PICTURES_DIRECTORY"
    val urlPictures: String = "URL_UTILS"
    /**
     * Each suffix appears in lower and upper case only; a mixed form such as .Jpg is not in the
     * list.
     */
    val allowExtensions: Seq[String] = Seq[String](".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF",
        ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

    def getPowerSupplyPictures (message : JsValue, headers: Map[String, Any], module: String, user: String): String = {
        message.validate(pictureRead).fold(
            error => {
                // Validation failures end here with the string {"error":400} rather than an
                // exception.
                logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString)
                Json.obj(
                    "error" -> 400
                ).toString()
            },
            code => {
                val dirPath: String = System.getenv(dirPicturesEnv)
                val url: String = System.getenv(urlPictures)
                // PICTURES_DIRECTORY is concatenated as is, so it must end with a separator for
                // the subfolder to resolve.
                val directory: File = new File(dirPath + "MATERIEL/BATTERIES/")
                val listFiles: Seq[File] = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
                val resultOutput: Seq[PictureOutput] = getOutputs(FolderUtil.getListOfFilesWithExpression(listFiles, code), url)
                Json.toJson(resultOutput).toString
            }
        )
    }

    def getOutputs (list: Seq[File], url: String): Seq[PictureOutput] = {
        list
            .map(file => {
                logUtil.info("File : " + file.getAbsolutePath)
                // Accents are removed after NFD decomposition, so Éclairage_B.JPG becomes
                // eclairage_b.jpg.
                val normalizerName: String = Normalizer.normalize(file.getName.toLowerCase(), Form.NFD).replaceAll("[^\\p{ASCII}]", "")
                val name: String = getName(normalizerName)
                // path relative to the upload directory, with forward slashes
                var listPathEnv: String = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
                listPathEnv = listPathEnv.replaceAll("\\\\", "/")
                // Cutting the UPLOAD_DIRECTORY length off the absolute path leaves e.g.
                // /MATERIEL/BATTERIES/p.png; when nothing remains, the file name alone follows the
                // URL.
                !listPathEnv.isEmpty match {
                    case true => PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
                    case _ => PictureOutput(url + file.getName, name, file.length(), file.lastModified())
                }
            })
    }

    // Part of the base name after the first underscore or space, else the whole name
    def getName (nameFile: String): String = {
        // Example: cell_x9.png splits into cell_x9 and png, then on the underscore to x9; with no
        // underscore, cell x9.png gives x9 via the space split.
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
                    // photo.png reaches here and is returned whole, extension included.
                    nameFile
            }
        } else {
            nameFile
        }
    }

}
