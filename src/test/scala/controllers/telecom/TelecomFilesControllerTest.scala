/*
 * Checks the document and picture listings of one telecom against files written for the code
 * TEST-TF-1 in the telecom documents and pictures folders. The field made lists every file write()
 * creates, and clean deletes them after each test.
 */
package controllers.telecom

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.Json

import java.io.File
import java.nio.file.Files

class TelecomFilesControllerTest {
  val files: TelecomFilesController = inject(classOf[TelecomFilesController])
  val pictures: TelecomPicturesController = inject(classOf[TelecomPicturesController])
  val documents = new File(System.getenv("DOCUMENTS_DIRECTORY") + "MATERIEL/TELECOM/")
  val photos = new File(System.getenv("PICTURES_DIRECTORY") + "MATERIEL/TELECOM/")
  /**
   * TEST-TF-10_other.pdf begins with the code TEST-TF-1, so the listing must not match the code as
   * a bare prefix. The .txt file must be left out as well.
   */
  val made: Seq[File] = Seq(new File(documents, "TEST-TF-1_notice.pdf"), new File(documents, "TEST-TF-1_notes.txt"),
    new File(documents, "TEST-TF-10_other.pdf"), new File(photos, "TEST-TF-1 front.JPG"))

  @After def clean(): Unit = made.foreach(_.delete())

  def write(): Unit = made.foreach { file => file.getParentFile.mkdirs(); Files.write(file.toPath, "x".getBytes) }

  @Test def listsTheDocumentsOfATelecom(): Unit = {
    write()
    val url = System.getenv("URL_UTILS") + "documents/MATERIEL/TELECOM/TEST-TF-1_notice.pdf"
    // lastModified is read from the written file, so the whole answer can be compared exactly. The
    // size is 1 for the single byte written, and the url is URL_UTILS plus the file's path.
    assertEquals(Json.arr(Json.obj("url" -> url, "name" -> "notice", "size" -> 1, "lastModified" -> made.head.lastModified)),
      call(files.getTelecomFiles, """{"code": "TEST-TF-1"}"""))
    assertEquals(Json.obj("error" -> 400), call(files.getTelecomFiles, "{}"))
  }

  @Test def listsThePicturesOfATelecom(): Unit = {
    write()
    val answer = call(pictures.getTelecomPictures, """{"code": "TEST-TF-1"}""")
    // Only the upper case .JPG file from the pictures folder is listed, with the name that follows
    // the space.
    assertEquals(Seq(System.getenv("URL_UTILS") + "pictures/MATERIEL/TELECOM/TEST-TF-1 front.JPG"), (answer \\ "url").map(_.as[String]).toSeq)
    assertEquals("front", (answer \ 0 \ "name").as[String])
    assertEquals(Json.obj("error" -> 400), call(pictures.getTelecomPictures, """{"code": 1}"""))
  }
}
