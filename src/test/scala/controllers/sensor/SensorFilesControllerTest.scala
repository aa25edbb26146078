/*
 * Checks the sensor files and pictures controllers against the CAPTEURS folders of the documents
 * and pictures directories. Files are written there as needed, and every file starting with
 * TESTSENSOR is deleted after each test.
 */
package controllers.sensor

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.Json

import java.io.File
import java.nio.file.Files

class SensorFilesControllerTest {
  /**
   * The first folder is for documents, the second for pictures.
   */
  val folders: Seq[File] = Seq("DOCUMENTS_DIRECTORY", "PICTURES_DIRECTORY").map(env => new File(s"${System.getenv(env)}MATERIEL/CAPTEURS/"))

  /** Writes the files in the folder, answers the first */
  def write(folder: File, names: String*): File = {
    folder.mkdirs()
    // Mapping over the varargs is strict, so every file is written before head returns the first;
    // with no names, head throws.
    names.map { name => val file = new File(folder, name); Files.write(file.toPath, "sensor".getBytes); file }.head
  }

  @After def clean(): Unit = folders.foreach(folder => Option(folder.listFiles).toSeq.flatten
    .filter(_.getName.startsWith("TESTSENSOR")).foreach(_.delete()))

  @Test def listsTheFilesOfASensor(): Unit = {
    val controller = inject(classOf[SensorFilesController])
    // Only the first file is expected back: the .txt is not a document and TESTSENSOR-10 is
    // another code.
    val file = write(folders.head, "TESTSENSOR-1_notice.pdf", "TESTSENSOR-1_notes.txt", "TESTSENSOR-10_other.pdf")
    // Size 6 is the byte length of "sensor"; lastModified is read from the written file so the
    // whole object can be compared.
    assertEquals(Json.arr(Json.obj("url" -> "http://localhost/files/documents/MATERIEL/CAPTEURS/TESTSENSOR-1_notice.pdf",
      "name" -> "notice", "size" -> 6, "lastModified" -> file.lastModified)), call(controller.getSensorFiles, """{"code": "TESTSENSOR-1"}"""))
    assertEquals(Json.obj("error" -> 400), call(controller.getSensorFiles, """{"code": 1}"""))
  }

  @Test def listsThePicturesOfASensor(): Unit = {
    val controller = inject(classOf[SensorPicturesController])
    // A space separator and an uppercase extension are both accepted, and the URL keeps the space
    // as written.
    val picture = write(folders(1), "TESTSENSOR-2 front.JPG", "TESTSENSOR-2_notice.pdf")
    assertEquals(Json.arr(Json.obj("url" -> "http://localhost/files/pictures/MATERIEL/CAPTEURS/TESTSENSOR-2 front.JPG",
      "name" -> "front", "size" -> 6, "lastModified" -> picture.lastModified)), call(controller.getSensorPictures, """{"code": "TESTSENSOR-2"}"""))
    assertEquals(Json.obj("error" -> 400), call(controller.getSensorPictures, "{}"))
  }
}
