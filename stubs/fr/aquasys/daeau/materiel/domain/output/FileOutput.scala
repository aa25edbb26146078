// Stand-in for the maker's file answer: a document of a materiel, by its URL.
package fr.aquasys.daeau.materiel.domain.output

import play.api.libs.json.{Json, OFormat}

case class FileOutput(url: String, name: String, size: Long, lastModified: Long)

object FileOutput {
  implicit val fileOutputFormat: OFormat[FileOutput] = Json.format[FileOutput]
}
