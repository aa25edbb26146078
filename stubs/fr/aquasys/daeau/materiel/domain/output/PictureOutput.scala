// Stand-in for the maker's picture answer: a picture of a materiel, by its URL.
package fr.aquasys.daeau.materiel.domain.output

import play.api.libs.json.{Json, OFormat}

case class PictureOutput(url: String, name: String, size: Long, lastModified: Long)

object PictureOutput {
  implicit val pictureOutputFormat: OFormat[PictureOutput] = Json.format[PictureOutput]
}
