package controllers.sensor

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsPath, _}
import utils.FolderUtil

/**
  * Sensor file controller
  * @param logUtil logUtil
  */
class SensorFilesController @Inject() (implicit logUtil: LogUtil) {
  /**
   * Reads the sensor code from the "code" field. A missing or non-string field sends the request
   * to the error branch.
   */
  val fileRead: Reads[String] = (JsPath \ "code").read[String]

  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirFilesEnv = "DOCUMENTS_DIRECTORY"
  val urlFiles = "URL_UTILS"

  val allowExtensions = Seq(".doc",".DOC",".docx",".DOCX",".xls",".XLS",".xlsx",".XLSX",".pdf",".PDF")

  /**
    *
    * @param message Json with :
    *                code: The code of the sensor
    * @return All files of a sensor
    */
  def getSensorFiles(message : JsValue, headers : Map[String, Any], module: String, user: String) : String = {
    message.validate(fileRead).fold(
      errors => {
        logUtil.error(s"Error validate Json to get files :\n"+JsError.toJson(errors).toString())
        // The error is returned as a JSON string, not thrown.
        Json.obj("error" -> 400).toString()
      },
      code => {
        val directoryPath = System.getenv(dirFilesEnv)
        val urlBase = System.getenv(urlFiles)
        // No separator is added here, so DOCUMENTS_DIRECTORY must end with one.
        val directory = new File(s"${directoryPath}MATERIEL/CAPTEURS/")

        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val resultOutput:Seq[FileOutput] = getOutputs(FolderUtil.getListOfFilesWithExpression(listFiles, code), urlBase)
        Json.toJson(resultOutput).toString
      }
    )
  }

  /**
    * Get all output of a sensor
    * @param list list of the file of a sensor
    * @param url base url
    * @return The output's format
    */
  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] ={
    list.map(file => {
      logUtil.info("File : "+file.getAbsolutePath)
      // Lowercases and removes accents, so "Équipé.pdf" becomes "equipe.pdf".
      val normalizerName =Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD)
        .replaceAll("[^\\p{ASCII}]", "")
      val name: String = getName(normalizerName)
      // Drops as many leading characters as UPLOAD_DIRECTORY holds, so every listed path is
      // expected to start with that value.
      var listPathEnv: String = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
      // Turns Windows backslashes into URL slashes.
      listPathEnv = listPathEnv.replaceAll("\\\\","/")

      if(!listPathEnv.isEmpty){
        FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
      } else {
        FileOutput(url + file.getName, name, file.length(), file.lastModified())
      }

    })
  }

  /**
    * Get the name of a file
    * @param nameFile full name
    * @return the name
    */
  def getName(nameFile: String): String={
    // For example, "cap_pompe_1.pdf" gives "cap_pompe_1", then "pompe" after the underscore split.
    // Underscores are tried before spaces. A name with neither, or with no dot, is returned whole,
    // extension included.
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
