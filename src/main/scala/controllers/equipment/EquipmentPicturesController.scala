/*
 * Lists and stores equipment pictures kept under the folder named by the PICTURES_DIRECTORY
 * environment variable. Both read handlers list image files by extension, then match each picture
 * record from the DAO to the first file whose name contains the record's location, dropping
 * records with no such file. Creation validates the upload and makes sure the folders exist. It
 * then writes the decoded file through uploadPublicPicture and saves the record only if the
 * returned JSON has an "insert" key. The three message handlers answer with JSON strings, and they
 * report failures as an "error" object rather than throwing.
 */
package controllers.equipment

import java.io._
import java.text.Normalizer
import java.util.Base64
import javax.inject.Inject

import dao.itf.equipment.assignment.EquipmentInstallationAssignmentDao
import domain.input.FileUpload
import domain.EquipmentPicture
import fr.aquasys.daeau.materiel.domain.Input.EquipmentPictureFileUpload
import fr.aquasys.daeau.materiel.domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.FileUtil
import play.api.libs.json.{JsPath, JsValue, Json, _}
import utils.FolderUtil
import scala.util.{Failure, Success, Try}

class EquipmentPicturesController @Inject()(implicit logUtil: LogUtil, equipmentDao: EquipmentInstallationAssignmentDao) {

  /**
   * Accepts only a "code" field that is a JSON string holding an integer, so {"code":"12"} passes
   * while {"code":"a1"} or a bare number 12 fails.
   */
  val pictureRead: Reads[String] = (JsPath \ "code").read[String].filter(JsonValidationError("error.expected.int"))(_.toIntOption.isDefined)
  /**
   * Names of environment variables; each value is joined to a subfolder by plain concatenation, so
   * it must end with a path separator.
   */
  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"
  /**
   * Each suffix is listed in lower and upper case because a mixed form such as ".Jpg" is not among
   * them.
   */
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  def getEquipmentPictures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](pictureRead).fold(
      error => {
        logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        val directory: File = new File(System.getenv(dirPicturesEnv) + "MATERIEL/EQUIPEMENTS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val filesEquipment = equipmentDao.getEquipmentPicturesId(code.toInt)
        // Matching uses contains, so location "12" also matches "pump120.jpg" and the first hit
        // wins; unmatched records become new File(""), which isFile rejects in the next step.
        val list = filesEquipment.map(fileEquipment => {listFiles.find(file => file.getName.contains(fileEquipment.location)).getOrElse(new File(""))})
          .filter(fileFound => fileFound.isFile).map(fileFound => {
          // Clients get a relative path under the PHOTOS prefix, never the absolute server path.
          val path = "PHOTOS/MATERIEL/EQUIPEMENTS/" + fileFound.getName
          new PictureOutput(path, fileFound.getName, fileFound.length(), fileFound.lastModified())
        }).toList
        Json.toJson(list).toString()
      }
    )
  }

  /**
   * Same lookup as getEquipmentPictures but over all picture records, so it needs no code
   * validation.
   */
  def getEquipmentsPictures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val directory: File = new File(System.getenv(dirPicturesEnv) + "MATERIEL/EQUIPEMENTS/")
    val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
    val filesEquipment = equipmentDao.getEquipmentsPictures()
    val list = filesEquipment.map(fileEquipment => {listFiles.find(file => file.getName.contains(fileEquipment.location)).getOrElse(new File(""))})
      .filter(fileFound => fileFound.isFile).map(fileFound => {
      val path = "PHOTOS/MATERIEL/EQUIPEMENTS/" + fileFound.getName
      new PictureOutput(path, fileFound.getName, fileFound.length(),fileFound.lastModified())
    }).toList
    Json.toJson(list).toString()
  }

  def createEquipmentPictures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[EquipmentPictureFileUpload](EquipmentPictureFileUpload.equipmentPictureFileUploadWrite).fold(
      error => {
        logUtil.error("Error validate Json to create picture :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      equipmentPictureFileUpload => {

        val directory: String = System.getenv(dirPicturesEnv) + "MATERIEL/EQUIPEMENTS/"
        FileUtil.createDir(System.getenv(dirPicturesEnv) + "MATERIEL")
        FileUtil.createDir(directory)
        val read = FileUpload(equipmentPictureFileUpload.name, equipmentPictureFileUpload.content)

        val equipmentPicture = new EquipmentPicture(0, equipmentPictureFileUpload.equipmentId,
          equipmentPictureFileUpload.location, equipmentPictureFileUpload.comment)
        // The record is saved only once the file is written.
        val result = uploadPublicPicture(read, directory)
        // uploadPublicPicture puts "insert" only in its success response, so a failed write leaves
        // the database untouched.
        if ((Json.parse(result) \ "insert").isDefined) equipmentDao.createEquipmentPicture(equipmentPicture)
        result
      }
    )
  }

  /**
    * Return a list File Outputs
    *
    * @param list of file
    * @param url sub-url
    * @return a list of File Outputs
    */
  def getOutputs(list : Seq[File], url : String): Seq[PictureOutput] = {
    list.map{
      file =>
        logUtil.info("File : " + file.getAbsolutePath)
        // Example: "Pompé_Été.JPG" is lowercased to "pompé_été.jpg"; NFD splits the accents off
        // and the ASCII filter drops them, giving "pompe_ete.jpg", which getName turns into "ete".
        val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
        val name = getName(normalizerName)
        // Requires the file's absolute path to start with the UPLOAD_DIRECTORY value; if the path
        // is shorter than that value, substring throws.
        var listPathEnv = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
        // Turns Windows separators into URL slashes.
        listPathEnv = listPathEnv.replaceAll("\\\\", "/")
        if (!listPathEnv.isEmpty){
          new PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
        } else{
          new PictureOutput(url + file.getName, name, file.length(), file.lastModified())
        }
    }
  }

  /**
    * Get the name of a picture
    *
    * @param nameFile of Picture
    * @return the name of Picture
    */
  def getName(nameFile: String) : String = {
    // Example: "abc_pump_1.png" splits into "abc_pump_1" and "png", and the underscore split
    // yields "pump"; "photo.png" has no underscore or space and is returned whole, extension
    // included.
    val splitName = nameFile.split("\\.")
    if(splitName.length > 1){
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if(splitNameUnderscore.length > 1){
        splitNameUnderscore(1)
      }
      else if(splitNameSpace.length > 1){
        splitNameSpace(1)
      }
      else{
        nameFile
      }
    }
    else{
      nameFile
    }
  }

  /**
    * Upload public picture
    *
    * @param read json
    * @param path to upload picture
    * @return an upload confirmation
    */
  def uploadPublicPicture(read : FileUpload, path: String, fileToDelete:String = "") : String = {
    val content: Seq[String] = read.content.split(',')
    // Content with no comma cannot hold a Base64 payload, so it gets a 400 reply.
    if (content.size >= 2) {
      Try {
        // Only the part after the first comma is decoded, and any header before it is ignored.
        val data: Array[Byte] = Base64.getDecoder.decode(content(1))
        FileUtil.createDir(path)

        val filePath: String = FileUtil.toPath(path) + read.name
        val baseDir: File = new File(path).getCanonicalFile
        val targetFile: File = new File(filePath).getCanonicalFile
        // Canonical paths resolve ".." and links, so a name such as "../x.png" lands outside the
        // base folder and is refused; an empty name resolves to the folder itself and is refused
        // too.
        if (!targetFile.toPath.startsWith(baseDir.toPath) || targetFile.equals(baseDir)) {
          throw new IllegalArgumentException("Invalid file name : " + read.name)
        }
        logUtil.debug("File path : " + filePath)

        //delete picture if necessary
        if (!fileToDelete.isEmpty){
          new File(path).listFiles()
            .filter(path => path.getName.startsWith(fileToDelete))
            .foreach(path => path.delete())
        }

        // FileOutputStream replaces any existing file of the same name.
        val stream: OutputStream = new FileOutputStream(filePath)
        try stream.write(data) finally stream.close()

        logUtil.debug("File created : " + filePath)
      } match {
        // The success reply {"insert":1} is the marker that createEquipmentPictures checks; a
        // failure returns the exception message instead.
        case Success(s) =>
          logUtil.debug("Success after file creation!")
          Json.obj("insert" -> 1).toString()
        case Failure(exception) =>
          logUtil.error("Error during file creation : " + exception.getMessage)
          logUtil.printError(exception)
          Json.obj("error" -> exception.getMessage).toString()
      }
    } else {
      logUtil.error("Error validate Json to get Documents")
      Json.obj("error" -> 400).toString()
    }
  }
}
