/*
 * Answers a request carrying a "code" field with a JSON array describing matching images in the
 * telecom folder of the pictures directory. getTelecomPictures validates the message and filters
 * that folder's files through FolderUtil, first by the allowed image extensions and then by the
 * code. getOutputs maps each file to a PictureOutput with a URL built from URL_UTILS, a display
 * name from getName, the size in bytes and the last-modified time. The environment variables are
 * read again on each request, so no state is kept between calls.
 */
package controllers.telecom

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

/**
  * Telecom Controller
  */
class TelecomPicturesController @Inject()(implicit logUtil: LogUtil) {

  /**
   * Validation reads only the "code" string; a missing or non-string field makes the request fail.
   */
  val pictureRead: Reads[String] = (
    (JsPath \ "code").read[String]
    )

  val directoryEnv = "UPLOAD_DIRECTORY"

  val dirPicturesEnv = "PICTURES_DIRECTORY"

  val urlPictures = "URL_UTILS"

  /**
   * Each extension appears in lower and upper case.
   */
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe",
    ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  /**
    *
    * This method allows to get pictures of telecom
    *
    * @param message JSON message received
    * @return a message with the result if is ok or not
    */

  def getTelecomPictures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](pictureRead).fold(
      error => {
        logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        val dirPictureUrl = System.getenv(dirPicturesEnv)
        val url = System.getenv(urlPictures)
        // The folder name is appended directly, so PICTURES_DIRECTORY needs a trailing separator.
        val directory = new File(dirPictureUrl + "MATERIEL/TELECOM/")

        val listFilesWithExtensions = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val listFiles = FolderUtil.getListOfFilesWithExpression(listFilesWithExtensions, code)
        val resultOutput = getOutputs(listFiles, url)
        Json.toJson(resultOutput).toString
      })
  }

  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = {
    list.map(file => {

      logUtil.info("File : " + file.getAbsolutePath)

      val normalizerName =
        Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD)
        .replaceAll("[^\\p{ASCII}]", "")

      val name = getName(normalizerName)

      val directory = System.getenv(directoryEnv)
      var listPathEnv = file.getAbsolutePath.substring(directory.length, file.getAbsolutePath.length)
      // Windows backslashes become "/" so the relative path can be appended to the URL; an empty
      // remainder falls back to the bare file name.
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if(!listPathEnv.isEmpty)
        PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
      else
        PictureOutput(url + file.getName, name, file.length(), file.lastModified())
    })
  }

  // Takes the part after the first "_" or " " of the name without extension
  def getName(nameFile: String): String = {
    // Only the text before the first dot is split: "pole_antenne.jpg" gives "antenne", while
    // "photo.jpg" has no separator and is returned as "photo.jpg".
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
