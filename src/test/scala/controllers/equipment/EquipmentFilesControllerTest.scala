/*
 * Tests that equipment documents are listed from the DOCUMENTS_DIRECTORY folder, and that
 * equipment pictures are stored in and listed from the PICTURES_DIRECTORY folder, both under
 * MATERIEL/EQUIPEMENTS/. Every file a test writes starts with EQUIPMENTF. After each test the
 * cleanup deletes those files from both folders, together with the picture rows of idEquipment.
 */
package controllers.equipment

import api.TestSupport._
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.{JsArray, JsObject, Json}

import java.io.File
import java.nio.file.Files

class EquipmentFilesControllerTest {
  val files: EquipmentFilesController = inject(classOf[EquipmentFilesController])
  val pictures: EquipmentPicturesController = inject(classOf[EquipmentPicturesController])
  val documentsFolder = new File(System.getenv("DOCUMENTS_DIRECTORY") + "MATERIEL/EQUIPEMENTS/")
  val picturesFolder = new File(System.getenv("PICTURES_DIRECTORY") + "MATERIEL/EQUIPEMENTS/")
  /** Picture rows need no equipment row: an id that no equipment has */
  val idEquipment = -9901

  @After def clean(): Unit = {
    execute("DELETE FROM mat_equipements_photos WHERE idequipement = {id}", "id" -> idEquipment)
    // listFiles returns null when a folder does not exist; wrapping it in Option turns that into
    // an empty list. The prefix filter leaves other files in the shared folders untouched.
    Seq(documentsFolder, picturesFolder).flatMap(folder => Option(folder.listFiles).toSeq.flatten)
      .filter(_.getName.startsWith("EQUIPMENTF")).foreach(_.delete())
  }

  @Test def listsTheDocumentsOfAnEquipment(): Unit = {
    documentsFolder.mkdirs()
    // Only the .pdf whose name starts with EQUIPMENTF_ is expected: the .txt extension and the
    // EQUIPMENTFX prefix are both left out. Each file holds two bytes, hence the size of 2.
    Seq("EQUIPMENTF_notice.pdf", "EQUIPMENTF_notice.txt", "EQUIPMENTFX_other.pdf")
      .foreach(name => Files.write(new File(documentsFolder, name).toPath, "xy".getBytes))
    val answer = call(files.getEquipmentFiles, """{"code": "EQUIPMENTF"}""").as[JsArray]
    assertEquals(1, answer.value.size)
    assertEquals("http://localhost/files/documents/MATERIEL/EQUIPEMENTS/EQUIPMENTF_notice.pdf", (answer(0) \ "url").as[String])
    // The name is the part after the code and underscore, without its extension.
    assertEquals(Json.toJson("notice"), (answer(0) \ "name").get)
    assertEquals(2, (answer(0) \ "size").as[Int])
    assertEquals(Json.obj("error" -> 400), call(files.getEquipmentFiles, """{"code": 1}"""))
  }

  @Test def storesAndListsThePicturesOfAnEquipment(): Unit = {
    // content is a data URL with a Base64 payload, and the stored file must be 3 bytes long. The
    // same object is reused below with one field changed at a time.
    val upload = Json.obj("equipmentId" -> idEquipment, "name" -> "EQUIPMENTF_front.png", "content" -> "data:image/png;base64,AAEC",
      "location" -> "EQUIPMENTF_front", "comment" -> "front")
    assertEquals(Json.obj("insert" -> 1), call(pictures.createEquipmentPictures, upload.toString))
    assertEquals(3, new File(picturesFolder, "EQUIPMENTF_front.png").length)
    val picture = Json.obj("url" -> "PHOTOS/MATERIEL/EQUIPEMENTS/EQUIPMENTF_front.png", "name" -> "EQUIPMENTF_front.png", "size" -> 3)
    val one = call(pictures.getEquipmentPictures, s"""{"code": "$idEquipment"}""").as[JsArray]
    // lastModified is removed before comparing, because it depends on when the file was written.
    assertEquals(Seq(picture), one.value.map(_.as[JsObject] - "lastModified").toSeq)
    assertTrue(call(pictures.getEquipmentsPictures, "{}").as[JsArray].value.exists(p => (p \ "url").get == picture("url")))
    assertEquals(Json.obj("error" -> 400), call(pictures.getEquipmentPictures, """{"id": 1}"""))
    assertEquals(Json.obj("error" -> 400), call(pictures.createEquipmentPictures, """{"name": "x"}"""))
    // Content without the data URL prefix is rejected with 400. A name containing ../ is refused
    // with a message naming it, and no file appears in the parent folder.
    assertEquals(Json.obj("error" -> 400), call(pictures.createEquipmentPictures, (upload + ("content" -> Json.toJson("AAEC"))).toString))
    assertEquals(Json.obj("error" -> "Invalid file name : ../EQUIPMENTF.png"),
      call(pictures.createEquipmentPictures, (upload + ("name" -> Json.toJson("../EQUIPMENTF.png"))).toString))
    assertFalse(new File(picturesFolder.getParentFile, "EQUIPMENTF.png").exists)
  }
}
