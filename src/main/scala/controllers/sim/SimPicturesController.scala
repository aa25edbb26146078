/*
 * Lists the SIM pictures that match a code and returns them as a JSON array. getSimPictures reads
 * "code" from the message, lists the image files under the pictures directory's MATERIEL/SIM/
 * folder, narrows them by the code through FolderUtil and serialises the PictureOutput list that
 * getOutputs builds. Each entry's URL is the URL_UTILS base followed by the file path relative to
 * UPLOAD_DIRECTORY, and its name comes from getName. Bad JSON is logged and answered with
 * {"error":400}.
 */
package controllers.sim

import java.text.Normalizer
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class SimPicturesController @Inject() (implicit logUtil: LogUtil) {
  val pictureRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"
  /**
   * Only upper-case and lower-case spellings are listed, so mixed cases such as .Jpg are not among
   * them.
   */
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  def getSimPictures(message : JsValue,
                     headers: Map[String, Any],
                     module : String,
                     user : String) : String = {
    message.validate[(String)](pictureRead).fold(
      invalid = { error =>
        logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      valid  =  { case code =>
        val dirPictures = System.getenv(dirPicturesEnv)
        val urlPictures = System.getenv(this.urlPictures)
        val directory = new java.io.File(dirPictures + "MATERIEL/SIM/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val resultOutput = getOutputs(FolderUtil.getListOfFilesWithExpression(listFiles, code), urlPictures)
        Json.toJson(resultOutput).toString
      }
    )
  }

  def getOutputs(list : Seq[java.io.File], url : String) : Seq[PictureOutput] = {
    list.map { file =>
      logUtil.info("File : " + file.getAbsolutePath)

      val normalizerName =
        // Lower-cases the name, splits accented letters with NFD and removes the non-ASCII marks,
        // so "Été_pont.JPG" becomes "ete_pont.jpg" before getName sees it.
        Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)

      val envDir = System.getenv(directoryEnv)
      var listPathEnv = file.getAbsolutePath.substring(envDir.length, file.getAbsolutePath.length)
      // Backslashes from Windows paths become slashes, so the relative path can be appended to a
      // URL.
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      // When the file path equals the upload directory the relative part is empty, so the bare
      // file name is appended to the URL instead.
      if (!listPathEnv.isEmpty) new PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
      else new PictureOutput(url + file.getName, name, file.length(), file.lastModified())
    }
  }

  /**
   * For example, "photo_pont.jpg" yields "pont", while "a_b_c.png" yields only "b", because the
   * name is cut at its first dot and only the second underscore piece is kept.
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
