/*
 * Checks that the documents and pictures controllers of centrals list files found on disk. Each
 * test writes small files into the MATERIEL/CENTRALES/ folder under a directory taken from the
 * environment. It then compares the answer with URLs built from the base URL that write returns.
 * Every written file is recorded in made and deleted after each test.
 */
package controllers.central

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.{JsArray, JsValue, Json}

import java.io.File
import java.nio.file.Files
import scala.collection.mutable.ListBuffer

class CentralFilesControllerTest {
  val files: CentralFilesController = inject(classOf[CentralFilesController])
  val pictures: CentralPicturesController = inject(classOf[CentralPicturesController])
  val made: ListBuffer[File] = ListBuffer()

  @After def clean(): Unit = made.foreach(_.delete())

  /** Writes the files in the centrals' folder of the directory, answers the URL of that folder */
  def write(directory: String, names: String*): String = {
    // sys.env throws when a key is missing, so the chosen directory variable, UPLOAD_DIRECTORY and
    // URL_UTILS must all be set.
    val folder = new File(sys.env(directory) + "MATERIEL/CENTRALES/")
    folder.mkdirs()
    // Every file holds three bytes, which is why the size assertions expect 3.
    names.foreach { name => made += Files.write(new File(folder, name).toPath, "abc".getBytes).toFile }
    // The URL is URL_UTILS followed by the directory's path with the UPLOAD_DIRECTORY part
    // removed, then the centrals' folder.
    sys.env("URL_UTILS") + sys.env(directory).stripPrefix(sys.env("UPLOAD_DIRECTORY")) + "MATERIEL/CENTRALES/"
  }

  def urlsAndNames(answer: JsValue): Seq[(String, String)] =
    answer.as[JsArray].value.map(file => ((file \ "url").as[String], (file \ "name").as[String])).toSeq

  @Test def listsTheDocumentsOfACentral(): Unit = {
    val url = write("DOCUMENTS_DIRECTORY", "TESTCF1_notice.pdf", "TESTCF1 plan.DOCX", "TESTCF1_photo.jpg", "TESTCF10_other.pdf",
      "notice_TESTCF1.pdf")
    val answer = call(files.getCentralFiles, """{"code": "TESTCF1"}""")
    // Only names that begin with the exact code followed by a space or underscore and have a
    // document extension are expected. The .jpg, the TESTCF10 file and the file ending with the
    // code are left out. Each name is the part after the code, without its extension.
    assertEquals(Seq((url + "TESTCF1 plan.DOCX", "plan"), (url + "TESTCF1_notice.pdf", "notice")), urlsAndNames(answer))
    assertEquals(3, (answer(0) \ "size").as[Int])
    assertEquals(Json.arr(), call(files.getCentralFiles, """{"code": "TESTCF9"}"""))
    assertEquals(Json.obj("error" -> 400), call(files.getCentralFiles, """{"code": 1}"""))
  }

  @Test def listsThePicturesOfACentral(): Unit = {
    val url = write("PICTURES_DIRECTORY", "TESTCP1_pompe.JPG", "TESTCP1.png", "TESTCP1_notice.pdf", "TESTCP10_other.png",
      "pompe_TESTCP1.png")
    val answer = call(pictures.getCentralPictures, """{"code": "TESTCP1"}""")
    // Here the .pdf is left out instead. A file named just the code keeps its whole name
    // lower-cased, while TESTCP1_pompe.JPG is named pompe.
    assertEquals(Seq((url + "TESTCP1.png", "testcp1.png"), (url + "TESTCP1_pompe.JPG", "pompe")), urlsAndNames(answer))
    assertEquals(3, (answer(0) \ "size").as[Int])
    assertEquals(Json.arr(), call(pictures.getCentralPictures, """{"code": "TESTCP9"}"""))
    // A body with no code gives 400.
    assertEquals(Json.obj("error" -> 400), call(pictures.getCentralPictures, "{}"))
  }
}
