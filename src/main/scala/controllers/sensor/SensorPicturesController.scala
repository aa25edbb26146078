package controllers.sensor

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.Json._
import play.api.libs.json._
import utils.FolderUtil

class SensorPicturesController @Inject() (implicit logUtil: LogUtil)  {

  /**
   * Takes the sensor code from "code". Any other shape of message yields the 400 error string.
   */
  val pictureRead: Reads[String] = (JsPath \ "code").read[String]

  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"

  val allowExtensions = Seq(".jpg",".JPG",".jpeg",".JPEG",".png",".PNG",".gif",".GIF",".img",".IMG",".jpe",".JPE",".bmp",".BMP",".tif",".TIF")

  /**
    *
    * @param message Json with :
    *                code: The code of the sensor
    * @return All pictures of a sensor
    */
  def getSensorPictures(message : JsValue, headers : Map[String, Any], module: String, user: String) : String = {
    message.validate(pictureRead).fold(
      errors => {
        logUtil.error(s"Error validate Json to get pictures :\n"+JsError.toJson(errors).toString())
        obj("error" -> 400).toString()
      },
      code => {
        val directoryPath = System.getenv(dirPicturesEnv)
        val urlBase = System.getenv(urlPictures)
        // The path is joined without a separator, so PICTURES_DIRECTORY needs a trailing one.
        val directory = new File(s"${directoryPath}MATERIEL/CAPTEURS/")

        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val resultOutput:Seq[PictureOutput] = getOutputs(FolderUtil.getListOfFilesWithExpression(listFiles, code), urlBase)
        toJson(resultOutput).toString
      }
    )
  }

  /**
    * Get all output of a sensor
    * @param list list of the file of a sensor
    * @param url base url
    * @return The output's format
    */
  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] ={
    list.map(file => {
      logUtil.info("File : "+file.getAbsolutePath)
      // Accented letters lose their marks and the name is lowercased, so "Vué.JPG" becomes
      // "vue.jpg".
      val normalizerName =Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD)
        .replaceAll("[^\\p{ASCII}]", "")
      val name: String = getName(normalizerName)
      // Cuts a prefix as long as UPLOAD_DIRECTORY, which assumes each picture lies under that
      // directory.
      var listPathEnv: String = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\","/")

      // An empty remainder falls back to the bare file name.
      if(!listPathEnv.isEmpty){
        PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
      } else {
        PictureOutput(url + file.getName, name, file.length(), file.lastModified())
      }
    })
  }

  /**
    * Get the name of a file
    * @param nameFile full name of the file
    * @return the name of the file
    */
  def getName(nameFile: String): String={
    // For example, "pompe 3.png" has no underscore, so the space split returns "3". Only the
    // second segment is kept, so "a_b_c.png" gives "b".
    val splitName = nameFile.split("\\.")
    if (splitName.length >1) {
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1) {
        splitNameUnderscore(1)
      } else {
        if (splitNameSpace.length > 1) {
          splitNameSpace(1)
        } else {
          nameFile
        }
      }

    } else {
      nameFile
    }
  }
}
