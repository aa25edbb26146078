package controllers.importExcel.model

import play.api.libs.json.{Json, Reads}

/**
 * The filter of an import job: the workbook in Base64 and its name, whether its rows are written
 * (dataIntegration), the manager of the accounting import (validator), its header rows (nbHeaders),
 * and whether it only sets the asset numbers of existing materiel (updateImmo)
 */
case class MaterielFilter(file: String, nameOfFile: Option[String], dataIntegration: Option[Boolean], validator: Option[Int],
                          nbHeaders: Option[Int], updateImmo: Option[Boolean])

object MaterielFilter {
  implicit val materielFilterReads: Reads[MaterielFilter] = Json.reads[MaterielFilter]
}

/** The filter of a purge job: the integration job whose materiel is deleted */
case class PurgeMaterielFilter(jobExecutionId: Long)

object PurgeMaterielFilter {
  implicit val purgeMaterielFilterReads: Reads[PurgeMaterielFilter] = Json.reads[PurgeMaterielFilter]
}
