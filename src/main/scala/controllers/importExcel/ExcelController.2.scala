package controllers.importExcel

import api.Model
import fr.aquasys.daeau.job.model.JobParameters
import org.apache.poi.ss.usermodel.{CellType, Row}
import org.joda.time.DateTime
import play.api.libs.json.JsValue

class ExcelController extends Model {

  def getCellOptionInt(row: Row, col: Int): Option[Int] = {
    // A missing cell gives None, as do blank, boolean and error cells below.
    if(row.getCell(col) != null) {
      // The string is checked after trimming but parsed untrimmed, so " 12 " or "1.5" throws
      // NumberFormatException instead of giving None.
      if (row.getCell(col).getCellType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
        row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
        Some(row.getCell(col).getStringCellValue.toInt)
      else if (row.getCell(col).getCellType == CellType.NUMERIC)
        // toInt truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
        Some(row.getCell(col).getNumericCellValue.toInt)
      else if (row.getCell(col).getCellType == CellType.FORMULA) {
        // POI gives formula cells their cached result and recalculates nothing here, so a stale
        // cache is read as it is.
        if (row.getCell(col).getCachedFormulaResultType == CellType.NUMERIC)
          Some(row.getCell(col).getNumericCellValue.toInt)
        else if (row.getCell(col).getCachedFormulaResultType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
          row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
          Some(row.getCell(col).getStringCellValue.toInt)
        else None
      }
      else None
    }
    else None
  }

  def getCellOptionString(row: Row, col: Int): Option[String] = {
    if(row.getCell(col) != null) {
      if (row.getCell(col).getCellType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
        row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
        // Whitespace-only text gives None, but other text is returned with its surrounding spaces.
        Some(row.getCell(col).getStringCellValue)
      else if (row.getCell(col).getCellType == CellType.NUMERIC)
        // Decimals are dropped, so 12.7 becomes "12".
        Some(row.getCell(col).getNumericCellValue.toInt.toString)
      else if (row.getCell(col).getCellType == CellType.FORMULA) {
        if (row.getCell(col).getCachedFormulaResultType == CellType.NUMERIC)
          Some(row.getCell(col).getNumericCellValue.toInt.toString)
        else if (row.getCell(col).getCachedFormulaResultType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
          row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
          Some(row.getCell(col).getStringCellValue)
        else None
      }
      else None
    }
    else None
  }

  def getCellOptionDateString(row: Row, col: Int): Option[String] = {
    if(row.getCell(col) != null) {
      if (row.getCell(col).getCellType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
        row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
        Some(row.getCell(col).getStringCellValue)
      else if (row.getCell(col).getCellType == CellType.NUMERIC) {
        // Excel serial dates count days from 1899-12-30
        val theDate = DateTime.parse("1899-12-30").plusDays(row.getCell(col).getNumericCellValue.toInt).toString
        // Joda's ISO string starts yyyy-MM-dd, so these substrings reorder it as dd/MM/yyyy. Any
        // time fraction in the serial value was dropped by toInt.
        Some(theDate.substring(8, 10) + "/" + theDate.substring(5, 7) + "/" + theDate.substring(0, 4))
      }
      else if (row.getCell(col).getCellType == CellType.FORMULA) {
        if (row.getCell(col).getCachedFormulaResultType == CellType.NUMERIC) {
          val theDate = DateTime.parse("1899-12-30").plusDays(row.getCell(col).getNumericCellValue.toInt).toString
          Some(theDate.substring(8, 10) + "/" + theDate.substring(5, 7) + "/" + theDate.substring(0, 4))
        }
        else if (row.getCell(col).getCachedFormulaResultType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
          row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
          Some(row.getCell(col).getStringCellValue)
        else None
      }
      else None
    }
    else None
  }

  def executeIntegrationCompta(message : JsValue): String = {
    message.validate[JobParameters](JobParameters.writes).fold(
      error => anonfunExecuteIntegrationCompta1(error),
      jobParameters => anonfunExecuteIntegrationCompta2(jobParameters)
    )
  }
}
