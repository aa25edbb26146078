/*
 * Lists a central's pictures as a JSON string. getCentralPictures validates the "code" field,
 * gathers image files under MATERIEL/CENTRALES/ in the pictures directory and keeps those matched
 * by the code. getOutputs turns each into a PictureOutput whose URL is URL_UTILS followed by the
 * file's path after UPLOAD_DIRECTORY, plus its short name, size and modification time.
 */
package controllers.central

import java.io.File
import java.text.Normalizer.{Form, normalize}
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}
import utils.FolderUtil.{getListOfFilesWithExpression, getListOfFilesWithExtensions}

class CentralPicturesController @Inject() (implicit logUtil: LogUtil) {

  val pictureRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"
  /**
   * Each extension appears only in lower and upper case, so a mixed-case ending such as ".Jpg" is
   * not in the list.
   */
  val allowExtensions: Seq[String] = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG",
    ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  def getCentralPictures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(pictureRead).fold(
      error => {
        // Validation failures return the string {"error":400}, and the JSON error details go only
        // to the log.
        logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => {
        val dirPictures: String = System.getenv(dirPicturesEnv)
        val urlPicturesEnv: String = System.getenv(urlPictures)
        val directory = new File(dirPictures+"MATERIEL/CENTRALES/")
        val listFiles: Seq[File] = getListOfFilesWithExtensions(directory, allowExtensions)
        val resultOutput = getOutputs(getListOfFilesWithExpression(listFiles, code), urlPicturesEnv)
        Json.toJson(resultOutput).toString()
      }
    )
  }

  /**
    * Get an output for central
    *
    * @param list List of all files
    * @return Ouput for the central
    */
  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = {
    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)
      // The lowercased, accent-stripped name only feeds getName, while the URL keeps the file's
      // real name and path.
      val normalizerName = normalize(file.getName.toLowerCase, Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)
      var listPathEnv = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\","/")
      // When the absolute path is exactly as long as UPLOAD_DIRECTORY, the remainder is empty and
      // the URL falls back to the bare file name.
      if (!listPathEnv.isEmpty) {
        PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
      } else {
        PictureOutput(url + file.getName, name, file.length(), file.lastModified())
      }
    })
  }

  /**
    * Get the name for central
    *
    * @param nameFile Name of the file
    * @return Part of the name after the first underscore or space, else the whole name
    */
  def getName(nameFile: String): String = {
    // Java's split drops trailing empty pieces, so "pump_.png" gives one piece and is returned
    // whole. "a b.jpg" gives "b", and "vue.png.jpg" looks only at "vue" and is returned whole.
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
