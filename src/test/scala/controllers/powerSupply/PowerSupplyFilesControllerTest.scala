/*
 * Checks that the power supply files and pictures controllers list what lies in the BATTERIES
 * folders under the documents and pictures directories, matching files by the supply's code. Each
 * test first writes small files there, and `clean` deletes every file whose name starts with
 * PSTEST.
 */
package controllers.powerSupply

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

import java.io.File
import java.nio.file.Files

class PowerSupplyFilesControllerTest {
  val files: PowerSupplyFilesController = inject(classOf[PowerSupplyFilesController])
  val pictures: PowerSupplyPicturesController = inject(classOf[PowerSupplyPicturesController])
  /**
   * The environment value is joined without a separator, so it must end with one.
   */
  val documentsFolder = new File(sys.env("DOCUMENTS_DIRECTORY") + "MATERIEL/BATTERIES/")
  val picturesFolder = new File(sys.env("PICTURES_DIRECTORY") + "MATERIEL/BATTERIES/")

  def write(folder: File, names: String*): Unit = {
    folder.mkdirs()
    names.foreach(name => Files.write(new File(folder, name).toPath, "data".getBytes))
  }

  /**
   * listFiles gives null for a missing folder; Option turns that into nothing to delete.
   */
  @After def clean(): Unit = Seq(documentsFolder, picturesFolder).foreach(folder =>
    Option(folder.listFiles).toSeq.flatten.filter(_.getName.startsWith("PSTEST")).foreach(_.delete()))

  def names(answer: JsValue): Seq[String] = answer.as[JsArray].value.map(f => (f \ "name").as[String]).toSeq

  @Test def listsTheFilesOfAPowerSupply(): Unit = {
    // Only the two PSTEST1 files with a document extension are expected. The .txt one is left out,
    // and PSTEST10 does not match PSTEST1 even though it starts with it.
    write(documentsFolder, "PSTEST1_notice.pdf", "PSTEST1 guide.docx", "PSTEST1_note.txt", "PSTEST10_other.pdf")
    val answer = call(files.getPowerSupplyFiles, """{"code": "PSTEST1"}""")
    // Names drop the code, the separator (underscore or space) and the extension.
    assertEquals(Seq("guide", "notice"), names(answer))
    assertEquals("http://localhost/files/documents/MATERIEL/BATTERIES/PSTEST1_notice.pdf", (answer(1) \ "url").as[String])
    // Four bytes, the length of "data".
    assertEquals(4, (answer(1) \ "size").as[Long])
    assertEquals(Json.obj("error" -> 400), call(files.getPowerSupplyFiles, """{"code": 1}"""))
  }

  @Test def listsThePicturesOfAPowerSupply(): Unit = {
    write(picturesFolder, "PSTEST2_front.jpg", "PSTEST2.png", "PSTEST2_notice.pdf")
    val answer = call(pictures.getPowerSupplyPictures, """{"code": "PSTEST2"}""")
    // A picture named by the code alone keeps its full lowercased file name, pstest2.png, and
    // comes first; the pdf is ignored.
    assertEquals(Seq("pstest2.png", "front"), names(answer))
    assertEquals("http://localhost/files/pictures/MATERIEL/BATTERIES/PSTEST2_front.jpg", (answer(1) \ "url").as[String])
    assertEquals(Json.obj("error" -> 400), call(pictures.getPowerSupplyPictures, "{}"))
  }
}
