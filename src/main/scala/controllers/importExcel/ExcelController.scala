/*
 * Runs three materiel jobs chosen by a message routing key: a multi-sheet workbook integration, an
 * accounting workbook integration, and a purge of materiel recorded under a given job execution.
 * Each message is first validated as JobParameters. Its first filter string is then parsed into a
 * filter object. Both imports decode the Base64 workbook from that filter, write it under the
 * upload directory and read it with Apache POI, sharing the cell helpers that turn string, numeric
 * and formula cells into optional values. The integration collects every known sheet, runs the
 * ExcelControlData checks and, only when asked and clean, passes everything to ExcelEnregData. The
 * accounting import reads the file once without writing and repeats the read with writes only when
 * that first read reports success.
 */
package controllers.importExcel

import api.Model
import constant.JobState
import constants.MaterielTypeConstants
import constants.MaterielTypeConstants._
import controllers.importExcel.model.{MaterielFilter, PurgeMaterielFilter}
import domain.model.importExcel._
import fr.aquasys.daeau.evenements.evtAction.itf.EvtActionDao
import fr.aquasys.daeau.evenements.evtSolutions.itf.EvtSolutionsDao
import fr.aquasys.daeau.job.model.JobParameters
import fr.aquasys.daeau.materiel.domain.Input._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralRange, CentralType}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.aquasys.daeau.materiel.itf._
import fr.aquasys.daeau.materiel.itf.base.SiteType
import fr.aquasys.daeau.materiel.itf.central._
import fr.aquasys.daeau.materiel.itf.equipment.{EquipmentSituationDao, EquipmentTypeDao, MaterielEquipmentDao}
import fr.aquasys.daeau.materiel.itf.powerSupply.{MaterielPowerSupplyDao, PowerSupplySituationDao, PowerSupplyTypeDao}
import fr.aquasys.daeau.materiel.itf.sensor.{MaterielSensorDao, SensorSituationDao, SensorTypeDao}
import fr.aquasys.daeau.materiel.itf.sim.{MaterielSimDao, SimSituationDao, SimTypeDao}
import fr.aquasys.daeau.materiel.itf.simSubscription.SimSubscriptionDao
import fr.aquasys.daeau.materiel.itf.subscription.{SubscriptionDao, SubscriptionSituationDao}
import fr.aquasys.daeau.materiel.itf.telecom.{TelecomDao, TelecomModeDao, TelecomSituationDao, TelecomTypeDao}
import fr.aquasys.daeau.materiel.itf.variousMateriel.{MaterielVariousMaterielDao, VariousMaterielTypeDao, VariousSituationDao}
import fr.aquasys.daeau.piezometry.itf._
import fr.aquasys.daeau.piezometry.itf.links.AccessibilitesPiezoLinkDao
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.station.links.contributor.{StationContributorDao, StationContributorLink}
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.daeau.station.links.tempRef.StationTempRefDao
import fr.aquasys.daeau.station.links.work.StationWorkDao
import fr.aquasys.rabbitmq.api.constant.MaterielRouting
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.JobLogUtil
import javax.inject._
import org.apache.poi.ss.usermodel._
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.joda.time.DateTime
import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}
import play.api.db.Database
import play.api.libs.json.{JsError, JsPath, JsValue, Json, JsonValidationError}

import java.io.{File, FileInputStream, FileOutputStream}
import java.sql.Connection
import java.util.Base64
import scala.collection.mutable
import scala.jdk.CollectionConverters._
import scala.util.{Failure, Success, Try}

/**
  * Excel import controller
  */
class ExcelController @Inject() (logUtil: LogUtil,
                                 JobLogUtil : JobLogUtil,
                                 piezometerDaeau: PiezometerDaeau,
                                 contributorDao: ContributorsDao,
                                 codeSandreDao: SandreCodeDao,
                                 materielTypeDao: MaterielTypeDao,
                                 matTelecomTypeDao: TelecomTypeDao,
                                 simTypeDao: SimTypeDao,
                                 accessibilitesPiezoLinkDao: AccessibilitesPiezoLinkDao,
                                 piezometerEventDao: PiezometerEventDao,
                                 centralTypeDao: CentralTypeDao,
                                 powerSupplyTypeDao: PowerSupplyTypeDao,
                                 materielEquipmentDao: MaterielEquipmentDao,
                                 equipmentTypeDao: EquipmentTypeDao,
                                 equipmentSituationDao: EquipmentSituationDao,
                                 authorizationMaterielDao: AuthorizationMaterielDao,
                                 networkDao: NetworkDao,
                                 telecomDao: TelecomDao,
                                 materielSimDao: MaterielSimDao,
                                 simSituationDao: SimSituationDao,
                                 sensorTypeDao: SensorTypeDao,
                                 telecomSituationDao: TelecomSituationDao,
                                 materielSensorDao: MaterielSensorDao,
                                 variousMaterielTypeDao: VariousMaterielTypeDao,
                                 materielCentralDao: MaterielCentralDao,
                                 materielPowerSupplyDao: MaterielPowerSupplyDao,
                                 powerSupplySituationDao: PowerSupplySituationDao,
                                 centralSituationDao: CentralSituationDao,
                                 sensorSituationDao: SensorSituationDao,
                                 variousSituationDao: VariousSituationDao,
                                 materielVariousMaterielDao: MaterielVariousMaterielDao,
                                 centralChannelTypeDao: CentralChannelTypeDao,
                                 centralChannelDao: CentralChannelDao,
                                 matPowerSupplyDao : MaterielPowerSupplyDao,
                                 matTelecomDao : TelecomDao,
                                 variousMaterielDao: MaterielVariousMaterielDao,
                                 stationWorkDao: StationWorkDao,
                                 piezometerDiagnosticDao: PiezometerDiagnosticDao,
                                 anormAccessibilitesPiezoLinkDao: AccessibilitesPiezoLinkDao,
                                 telecomModeDao: TelecomModeDao,
                                 stationContributorDao: StationContributorDao,
                                 subscriptionDao: SubscriptionDao,
                                 simsubscriptionDao: SimSubscriptionDao,
                                 subscriptionSituationDao: SubscriptionSituationDao,
                                 evtSolutionsDao: EvtSolutionsDao,
                                 evtActionDao: EvtActionDao,
                                 centralRangeDao: CentralRangeDao,
                                 matModemsTypeDao: MatModemsTypeDao,
                                 stationTempRefDao: StationTempRefDao,
                                 materielDao: MaterielDao,
                                 cityDao: CityDao,
                                 telecomTypeDao: TelecomTypeDao,
                                 stationNetworkDao: StationNetworkDao,
                                 database: Database,
                                 excelControlData: ExcelControlData,
                                 excelEnregData: ExcelEnregData)
  extends Model {

  /**
   * Dispatches on the routing key alone. A key matching none of the three constants falls into the
   * empty catch-all case and is ignored without any log. The String each handler returns is
   * discarded, because execute answers Unit.
   */
  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
      case MaterielRouting.INTEGRATION_MATERIAL_ALL =>
        executeIntegration(message)
      case MaterielRouting.MATERIEL_PURGE =>
        purge_materiel(message)
      case MaterielRouting.INTEGRATION_MATERIAL_COMPTA =>
        executeIntegrationCompta(message)
      case _: String =>
    }
  }

  /**
   * Reports the full-integration key only, although execute also dispatches the purge and
   * accounting keys.
   */
  def getRoutingKey(): String = MaterielRouting.INTEGRATION_MATERIAL_ALL

  /**
   * Writes the exception message as an ERROR entry of the given job execution, with an empty
   * fourth argument, as the other JobLogUtil calls here do when no file name is known.
   */
  def handleError(e: Exception, jobExecutionId: Long): Unit = JobLogUtil.log(jobExecutionId, ERROR, e.getMessage, "")

  /**
   * A message that does not validate as JobParameters has no job execution id yet, so its errors
   * go to the application log instead of the job log. A valid one runs purgeMaterielJob.
   */
  def purge_materiel(message: JsValue): String = {
    message.validate[JobParameters] fold(
      error => purgeMaterielMessageError(error),
      jobParameters => purgeMaterielJob(jobParameters)
    )
  }

  /**
   * Same validate-then-dispatch pattern as purge_materiel. Invalid parameters are written to the
   * application log, and valid ones start executeIntegrationJob.
   */
  def executeIntegration(message: JsValue): String = {
    message.validate[JobParameters] fold(
      error => executeIntegrationMessageError(error),
      jobParameters => executeIntegrationJob(jobParameters))
  }

  // First constant present in the headers, mapped to its column index
  private def dropWhileHead(constants: Seq[String], headers: mutable.Map[String, Int]): Option[Int] = {
    // dropWhile skips the constants missing from the headers, and headOption keeps the first
    // present one. With constants Seq("a", "b") and headers Map("b" -> 4), "a" is dropped, "b" is
    // kept and the result is Some(4). An empty list, or one with no registered title, gives None.
    constants.dropWhile(constant => isNotHeader(headers, constant)).headOption.map(constant => headerIndex(headers, constant))
  }

  /**
   * Falls back to defaultCol when no constant is a registered header. loadXLSX passes the name's
   * position in the sheet's default column list, so a name absent from that list yields -1.
   * row.getCell(-1) then gives the helpers a null cell, and they answer None.
   */
  def getIndexFromConstant(myConstants: Seq[String], headers: mutable.Map[String, Int], defaultCol : Int): Int = {
    dropWhileHead(myConstants, headers).getOrElse(defaultCol)
  }

  /**
   * Reads a cell as an optional Int. A missing cell, a blank or whitespace-only text, a boolean or
   * an error cell gives None. A formula cell is judged by the type of its cached result, so the
   * workbook must have been saved with computed values.
   */
  def getCellOptionInt(row: Row, col: Int): Option[Int] = {
    if(row.getCell(col) != null) {
      if (row.getCell(col).getCellType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
        row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
        // The text is converted without trimming. " 12" or "12a" therefore throw
        // NumberFormatException, which reaches the caller's Try instead of becoming None.
        Some(row.getCell(col).getStringCellValue.toInt)
      else if (row.getCell(col).getCellType == CellType.NUMERIC)
        // Double.toInt truncates toward zero, so 3.9 gives 3 and -2.5 gives -2. Values beyond the
        // Int range saturate at Int.MaxValue or Int.MinValue.
        Some(row.getCell(col).getNumericCellValue.toInt)
      else if (row.getCell(col).getCellType == CellType.FORMULA) {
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

  /**
   * Reads a cell as optional text. Blank text is None, but non-blank text keeps its surrounding
   * spaces; loadXLSX trims it afterwards, while loadXLSXCompta uses it as is. Numeric results go
   * through toInt, so 12.7 becomes "12" and 1234567.0 becomes "1234567", without a trailing ".0".
   */
  def getCellOptionString(row: Row, col: Int): Option[String] = {
    if(row.getCell(col) != null) {
      if (row.getCell(col).getCellType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
        row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
        Some(row.getCell(col).getStringCellValue)
      else if (row.getCell(col).getCellType == CellType.NUMERIC)
        // A long numeric identifier typed as a number saturates during toInt. For example,
        // 3000000000 is read as "2147483647", so serial numbers that large must be entered as
        // text.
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

  /**
   * Produces a date as dd/MM/yyyy text, the format that the callers' DateTimeFormatter parses.
   * Text cells are returned unchanged, so a text date written in any other form only fails later
   * in parseDateTime.
   */
  def getCellOptionDateString(row: Row, col: Int): Option[String] = {
    if(row.getCell(col) != null) {
      if (row.getCell(col).getCellType == CellType.STRING && row.getCell(col).getStringCellValue != null &&
        row.getCell(col).getStringCellValue.trim != null && row.getCell(col).getStringCellValue.trim.length > 0)
        Some(row.getCell(col).getStringCellValue)
      else if (row.getCell(col).getCellType == CellType.NUMERIC) {
        // Excel serial dates count days from 1899-12-30
        val theDate = DateTime.parse("1899-12-30").plusDays(row.getCell(col).getNumericCellValue.toInt).toString
        // DateTime.toString is ISO text starting yyyy-MM-dd. Characters 8-10 give the day, 5-7 the
        // month and 0-4 the year, rebuilt as dd/MM/yyyy. toInt on the serial number has already
        // dropped any time-of-day fraction.
        Some(theDate.substring(8, 10) + "/" + theDate.substring(5, 7) + "/" + theDate.substring(0, 4))
      }
      else if (row.getCell(col).getCellType == CellType.FORMULA) {
        // A formula with a numeric cached result is treated exactly like a numeric date cell. One
        // with a text result is returned as written, as for plain text cells.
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

  /**
   * Validates the message as JobParameters, passing the JobParameters.writes instance explicitly
   * to validate. Invalid input goes to the application log, and valid parameters start the
   * two-pass accounting job.
   */
  def executeIntegrationCompta(message : JsValue): String = {
    message.validate[JobParameters](JobParameters.writes).fold(
      error => executeIntegrationComptaMessageError(error),
      jobParameters => executeIntegrationComptaJob(jobParameters)
    )
  }

  /**
   * Walks the data rows of the matching sheets against a fixed column layout and checks each row
   * against rules RG0 to RG7. With withControlOnly set it neither logs nor writes anything.
   * Otherwise it logs each failed rule with its 1-based row number and, when inBdd is set and the
   * row passed, creates the materiel and its situation. It answers the dataIsGood flag as it
   * stands once reading ends, and false when an exception escapes.
   */
  def loadXLSXCompta(jobExecutionId: Long, filesToProcess: File, inBdd : Boolean, user: String, theGestionnaire: Option[Int], withControlOnly: Boolean, nbheader: Option[Int], filename: String, updateImmo: Boolean) : Boolean = {
        // Assigned by the gestionnaire check and by every row rule below. Its final value is what
        // the method returns.
        var dataIsGood = true
        // Any exception thrown while reading or writing lands here: unparsable dates or numbers, a
        // .get on a missing value, or a DAO failure. It is logged, and the method answers false.
        val t = Try {
          val inputStream = new FileInputStream(filesToProcess)
          val workbook: XSSFWorkbook = new XSSFWorkbook(inputStream)
          val sheetIterator = workbook.iterator
          // Parses the three date columns. getCellOptionDateString turns numeric cells into this
          // same dd/MM/yyyy text.
          val dtf: DateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy")
          // RG0: the gestionnaire comes from the caller (the filter's validator). Without one, the
          // flag is cleared before any row is read, and every created materiel would otherwise get
          // None as its gestionnaire.
          val gestionnaire = if (theGestionnaire.isDefined) Some(theGestionnaire.get) else {
            if (!withControlOnly)
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG0 : Gestionnaire is unknown", "", filename)
            dataIsGood = false
            None
          }
          var listLignToEnreg : Seq[Int] = List()
          // Fixed column positions of the accounting sheet, from the supplier in column 0 to the
          // immobilisation number in column 19. No header row is consulted, so inserting a column
          // shifts every later field.
          var colFournisseur = 0
          var colFabricant = 1
          var colComande = 2
          var colNumero = 3
          var colDate = 4
          var colType = 5
          var colNom = 6
          var colPU = 7
          var colNumSerie = 8
          var colCable = 9
          var colGamme = 10
          var colReseau = 11
          var colBSS = 12
          var colNomSite = 13
          var colDteFabrication = 14
          var colDteAchat = 15
          var colDteService = 16
          var colGarantie = 17
          var colAmortissement = 18
          var colImmo = 19
          // Material family found by RG1. It lives outside the row loop and is assigned only when
          // a type matches, so a row whose type matches nothing keeps the family of the previous
          // row.
          var typeMat = ""
          // Set by the first data row whose supplier is empty or IMPUTATION. It is never reset, so
          // that row ends reading for the rest of this sheet and for any later matching sheet.
          var endFic = false

          while (sheetIterator.hasNext) {
            val sheet: Sheet = sheetIterator.next()
            // Only sheets whose name contains the fixed marker text are read. Other sheets are
            // skipped without any log.
            if (sheet.getSheetName.indexOf("BRGM") >= 0) {
              val rowIterator = sheet.iterator
              while (rowIterator.hasNext) {
                val row = rowIterator.next()
                // getRowNum is 0-based. With the default nbheader of 6, rows 0 to 5 are skipped
                // and the first data row is spreadsheet row 7.
                if (row.getRowNum >= nbheader.getOrElse(6) && !endFic) {
                  // 1-based row number as shown in the spreadsheet, used in every RG message.
                  val numligne = row.getRowNum + 1
                  // get only lines with a supplier other than IMPUTATION
                  dataIsGood = true
                  val fournisseur: Option[String] = if (row.getCell(colFournisseur) != null) getCellOptionString(row, colFournisseur) else None

                  // A row is processed only when its supplier is filled and is not IMPUTATION in
                  // any letter case. Any other row takes the else branch that sets endFic.
                  if (fournisseur.isDefined && !fournisseur.get.equalsIgnoreCase("IMPUTATION")) {
                    val fabricant: Option[String] = if (row.getCell(colFabricant) != null) getCellOptionString(row, colFabricant) else None
                    val commande: Option[String] = if (row.getCell(colComande) != null) getCellOptionString(row, colComande) else None
                    val facture: Option[String] = if (row.getCell(colNumero) != null) getCellOptionString(row, colNumero) else None
                    val dteFacture: Option[String] = if (row.getCell(colDate) != null) getCellOptionString(row, colDate) else None
                    val nameTypeEq: Option[String] = if (row.getCell(colType) != null) getCellOptionString(row, colType) else None
                    val name: Option[String] = if (row.getCell(colNom) != null) getCellOptionString(row, colNom) else None
                    val pu: Option[String] = if (row.getCell(colPU) != null) getCellOptionString(row, colPU) else None
                    val serialNumber: Option[String] = if (row.getCell(colNumSerie) != null) getCellOptionString(row, colNumSerie) else None
                    val cable: Option[Int] = if (row.getCell(colCable) != null) getCellOptionInt(row, colCable) else None
                    val gamme: Option[Int] = if (row.getCell(colGamme) != null) getCellOptionInt(row, colGamme) else None
                    val reseau: Option[String] = if (row.getCell(colReseau) != null) getCellOptionString(row, colReseau) else None
                    val codeBss: Option[String] = if (row.getCell(colBSS) != null) getCellOptionString(row, colBSS) else None
                    val nomSite: Option[String] = if (row.getCell(colNomSite) != null) getCellOptionString(row, colNomSite) else None
                    // A date given as text in any format other than dd/MM/yyyy makes parseDateTime
                    // throw IllegalArgumentException. This ends the whole read through the Try
                    // instead of failing one rule.
                    val dteFabrication: Option[DateTime] = if (row.getCell(colDteFabrication) != null) {
                      if (getCellOptionDateString(row, colDteFabrication).isDefined) Some(dtf.parseDateTime(getCellOptionDateString(row, colDteFabrication).get)) else None
                    } else None
                    val dteAchat: Option[DateTime] = if (row.getCell(colDteAchat) != null) {
                      if (getCellOptionDateString(row, colDteAchat).isDefined) Some(dtf.parseDateTime(getCellOptionDateString(row, colDteAchat).get)) else None
                    } else None
                    val dteService: Option[DateTime] = if (row.getCell(colDteService) != null) {
                      if (getCellOptionDateString(row, colDteService).isDefined) Some(dtf.parseDateTime(getCellOptionDateString(row, colDteService).get)) else None
                    } else None
                    val garantie: Option[Int] = if (row.getCell(colGarantie) != null) getCellOptionInt(row, colGarantie) else None
                    val amortissement: Option[Int] = if (row.getCell(colAmortissement) != null) getCellOptionInt(row, colAmortissement) else None
                    val immoNumber: Option[String] = if (row.getCell(colImmo) != null) getCellOptionString(row, colImmo) else None

                    // RG6: the supplier must exist as a contributor with that exact name. Its id
                    // is taken from the lookup by name with no e-mail or phone, and it scopes most
                    // type lookups below.
                    var theFournisseur: Option[Int] = None
                    if (fournisseur.isDefined) {
                      if (!contributorDao.existByNom(fournisseur.get)) {
                        if (!withControlOnly)
                          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG6 : Supplier " + fournisseur.getOrElse("") + " is unknown at the row " + numligne, "", filename)
                        dataIsGood = false
                      } else {
                        val fourni = contributorDao.getByNomAndEmailAndTel(fournisseur.get, None, None)
                        if (fourni.isDefined)
                          theFournisseur = Some(fourni.get.toInt)
                      }
                    } else {
                      if (!withControlOnly)
                        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG6 : Supplier is unknown at the row " + numligne, "", filename)
                      dataIsGood = false
                    }
                    // Control RG1
                    // Find type equipment
                    if (nameTypeEq.isDefined) {
                      val typeEquipment = equipmentTypeDao.findByName(nameTypeEq.get, theFournisseur)
                      if (!typeEquipment.isDefined) {
                        val typeAlimentation = powerSupplyTypeDao.findByName(nameTypeEq.get, if(theFournisseur.isDefined) theFournisseur.get else 0)
                        if (!typeAlimentation.isDefined) {
                          val typeCapteur = sensorTypeDao.findByName(nameTypeEq.get, theFournisseur)
                          if (!typeCapteur.isDefined) {
                            val typeCentrale = centralTypeDao.findByName(nameTypeEq.get, theFournisseur)
                            if (!typeCentrale.isDefined) {
                              val typeModem = matModemsTypeDao.findByName(nameTypeEq.get, if(theFournisseur.isDefined) theFournisseur.get else 0)
                              if (!typeModem.isDefined) {
                                val typeSim = simTypeDao.getByName(nameTypeEq.get)
                                if (!typeSim.isDefined) {
                                  val typeTelecom = matTelecomTypeDao.findByName(nameTypeEq.get, theFournisseur)
                                  if (!typeTelecom.isDefined) {
                                    val typeDivers = variousMaterielTypeDao.findByName(nameTypeEq.get, theFournisseur)
                                    if (!typeDivers.isDefined) {
                                      if (!withControlOnly)
                                        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG1 b : Equipment type " + nameTypeEq.get + " is unknown at the row " + numligne, "", filename)
                                      dataIsGood = false
                                    } else typeMat = "divers"
                                  } else typeMat = "telecom"
                                } else typeMat = "sim"
                              } else typeMat = "modem"
                            } else typeMat = "centrale"
                          } else typeMat = "capteur"
                        } else typeMat = "alimentation"
                      } else typeMat = "equipement"
                    } else {
                      if (!withControlOnly)
                        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG1 a: Equipment type is unknown at the row " + numligne, "", filename)
                      dataIsGood = false
                    }

                    // With updateImmo on and both serial and immobilisation numbers filled, the
                    // row only sets the immobilisation number of existing materiel, and RG2 to RG5
                    // and creation are skipped. This update is not gated by withControlOnly or
                    // inBdd, so it runs in each pass where both RG7 checks succeed.
                    if ( updateImmo && serialNumber.isDefined && immoNumber.isDefined) {
                      val serieNumber = authorizationMaterielDao.isSerialNumberExist(serialNumber.get)
                      val immo = equipmentSituationDao.checkNoImmo(immoNumber.get, serialNumber.get, None, None)

                      // checkNoImmo answers a count. A value above 0 means the immobilisation
                      // number is already recorded, so the row fails RG7.
                      if (immo.isDefined && immo.get > 0) {
                        if (!withControlOnly)
                          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG7 :Num Immo is already define in bdd  at the row " + numligne, "", filename)
                        dataIsGood = false
                      } else {
                        if (!serieNumber) {
                          if (!withControlOnly)
                            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG7 :Num serial number is unknow in bdd  at the row " + numligne, "", filename)
                          dataIsGood = false
                        } else {
                          // Routes the update to the DAO of the family found by RG1 for this row.
                          // The update is keyed by serial number only.
                          typeMat match {
                            case "alimentation" =>
                            matPowerSupplyDao.updateImmoBySerialNumber(serialNumber.get, immoNumber.get)
                            case "telecom" =>
                            matTelecomDao.updateImmoBySerialNumber(serialNumber.get, immoNumber.get)
                            case "divers" =>
                            materielVariousMaterielDao.updateImmoBySerialNumber(serialNumber.get, immoNumber.get)
                            case "equipement" =>
                            this.materielEquipmentDao.updateImmoBySerialNumber(serialNumber.get, immoNumber.get)
                            case "centrale" =>
                            materielCentralDao.updateImmoBySerialNumber(serialNumber.get, immoNumber.get)
                            case "sim" =>
                            materielSimDao.updateImmoBySerialNumber(serialNumber.get, immoNumber.get)
                            case "modem" =>
                            case "capteur" =>
                            materielSensorDao.updateImmoBySerialNumber(serialNumber.get, immoNumber.get)
                            case _ =>
                            }

                        }
                      }

                    } else {
                      // Reached when updateImmo is off or a serial or immobilisation number is
                      // missing. A missing serial number fails RG7, but the remaining rules still
                      // run, so every failed rule of the row is logged.
                      if (!serialNumber.isDefined) {
                        if (!withControlOnly)
                          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG7 :Num serial number is unknow   at the row " + numligne, "", filename)
                        dataIsGood = false
                      }
                      // The manufacturer is optional and unchecked. An unknown name leaves
                      // theFabricant as None without logging, and the creation branches then fall
                      // back to the type's manufacturer.
                      var theFabricant: Option[Int] = None
                      if (fabricant.isDefined && contributorDao.existByNom(fabricant.get)) {
                        val fourni = contributorDao.getByNomAndEmailAndTel(fabricant.get, None, None)
                        if (fourni.isDefined)
                          theFabricant = Some(fourni.get.toInt)
                      }

                      if (!withControlOnly)
                        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "Find a '" + typeMat + "' at the row " + numligne, "", filename)
                      // Controle RG2
                      if (codeBss.isDefined) {
                        var piezo = piezometerDaeau.findPiezoByBssOrNewBss(codeBss.get, codeBss.get)
                        if (!piezo.isDefined) {
                          if (!withControlOnly)
                            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG2 : Code Bss not found is unknown at the row " + numligne, "", filename)
                          dataIsGood = false
                        }
                      }

                      // RG3: creation requires a serial number not yet used by any materiel,
                      // checked through authorizationMaterielDao.
                      if (serialNumber.isDefined) {
                        if (authorizationMaterielDao.isSerialNumberExist(serialNumber.get)) {
                          if (!withControlOnly)
                            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG3 : Serial number : " + serialNumber.get + " already exist at the row " + numligne, "", filename)
                          dataIsGood = false
                        }
                      }
                      // Controle RG4
                      var theReseau: Option[Int] = None
                      if (reseau.isDefined) {
                        var codeResau = networkDao.getBySandreCode(reseau.get)
                        if (!codeResau.isDefined) {
                          if (!withControlOnly)
                            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG4 : Reseau (sandre code : " + reseau.get + " ) is unknown at the row " + numligne, "", filename)
                          dataIsGood = false
                        } else {
                          theReseau = Some(codeResau.get.code)
                        }
                      } else {
                        if (!withControlOnly)
                          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG4 : Reseau is unknown at the row " + numligne, "", filename)
                        dataIsGood = false
                      }
                      //Rg5 : Immo not exist
                      if (immoNumber.isDefined) {
                        if (serialNumber.isDefined) {
                          val immo = equipmentSituationDao.checkNoImmo(immoNumber.get, serialNumber.get, None, None)
                          if (immo.isDefined && immo.get > 0) {
                            if (!withControlOnly)
                              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "RG5 : Immo number already exist at the row " + numligne, "", filename)
                            dataIsGood = false
                          }
                        }
                      }

                      // inbdd , create
                      if (!withControlOnly && dataIsGood && inBdd) {
                        // The piezometer is looked up again to get its id. A row without a BSS
                        // code gets a situation with no site id.
                        val codeSite = if (codeBss.isDefined) {
                          var piezo = piezometerDaeau.findPiezoByBssOrNewBss(codeBss.get, codeBss.get)
                          if (piezo.isDefined)
                            Some(piezo.get.id)
                          else
                            None
                        } else
                          None


                        // Each family creates its materiel and then one situation for it. The
                        // comment built from invoice number, invoice date and order number calls
                        // .get on all three, so a created row needs them filled; a blank one
                        // throws inside the Try.
                        typeMat match {
                        case "alimentation" =>
                          // The type id is found again with the same arguments as in RG1. Its
                          // record supplies warranty, provider, life time and voltage when it
                          // resolves, and None otherwise.
                          val powerSupplyTypeId = powerSupplyTypeDao.findByName(nameTypeEq.get, if(theFournisseur.isDefined) theFournisseur.get else 0)
                          val powerSupplyType = if (powerSupplyTypeId.isDefined) powerSupplyTypeDao.getPowerSupplyType(powerSupplyTypeId.get) else None
                          val idPowerSupply = materielPowerSupplyDao.createPowerSupply(
                            PowerSupplyInput(None,
                              None,
                              Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                              powerSupplyTypeId,
                              dteAchat,
                              if (powerSupplyType.isDefined) powerSupplyType.get.warrantyTime else None,
                              dteFabrication,
                              if (powerSupplyType.isDefined) powerSupplyType.get.provider else None,
                              if (powerSupplyType.isDefined) powerSupplyType.get.lifeTime else None,
                              if (powerSupplyType.isDefined) powerSupplyType.get.voltage else None,
                              serialNumber,
                              Some(new DateTime()),
                              Some(user),
                              None,
                              if (fabricant.isDefined) theFabricant else if (powerSupplyType.isDefined) powerSupplyType.get.manufacturerId else None,
                              gestionnaire,
                              theReseau,
                              Some(jobExecutionId.toInt)
                            ))

                          // The situation links the new power supply (first element of the create
                          // result) to the piezometer site. Its fifth value is 1 when a BSS code
                          // was given and 2 otherwise. The start date is the service date, or now
                          // when that column is empty.
                          var powerSupplySituationInput = PowerSupplySituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            idPowerSupply._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None
                          )
                          powerSupplySituationDao.create(powerSupplySituationInput, user)

                        case "telecom" =>

                          // The telecom gets its type defaults from the telecom type record. The
                          // guarantee column overrides nothing here; it is passed as its own field
                          // next to the type values.
                          val telecomTypeId = matTelecomTypeDao.findByName(nameTypeEq.get, theFournisseur)
                          val telecomtype = if (telecomTypeId.isDefined) matTelecomTypeDao.getTelecomType(telecomTypeId.get) else None
                          val idTelecom = this.telecomDao.createTelecom(TelecomInput(
                            None,
                            telecomTypeId,
                            None,
                            serialNumber,
                            Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            if (telecomtype.isDefined) telecomtype.get.provider else None,
                            Some(new DateTime()),
                            Some(user),
                            None,
                            if (fabricant.isDefined) theFabricant else if (telecomtype.isDefined) telecomtype.get.manufacturerId else None,
                            if (telecomtype.isDefined) telecomtype.get.transmissionVolume else None,
                            gestionnaire,
                            dteAchat,
                            None,
                            theReseau,
                            if (telecomtype.isDefined) telecomtype.get.digitalLine else None,
                            if (telecomtype.isDefined) telecomtype.get.supplyTime else None,
                            if (telecomtype.isDefined) telecomtype.get.telecomMode else None,
                            if (telecomtype.isDefined) telecomtype.get.powerSupplyType else None,
                            if (telecomtype.isDefined) telecomtype.get.pileNumber else None,
                            if (telecomtype.isDefined) telecomtype.get.desiccant else None,
                            garantie,
                            Some(jobExecutionId.toInt)
                          ))
                          // Same situation shape as for power supplies: piezometer site, 1 or 2
                          // depending on the BSS code, service date or now.
                          var telecomSituationInput = TelecomSituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            idTelecom._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None
                          )
                          telecomSituationDao.create(telecomSituationInput, user)

                        case "divers" =>
                          // The various materiel keeps the row's immobilisation number, uses the
                          // supplier as provider and takes the type id found by name.
                          val divertTypeId = variousMaterielTypeDao.findByName(nameTypeEq.get, theFournisseur)
                          val divertType = if (divertTypeId.isDefined) {
                            val variousMatos = variousMaterielTypeDao.getVariousMaterielType(divertTypeId.get)
                            if (variousMatos.isDefined)
                              variousMatos.get.materielType
                            else
                              None
                          }
                          else None

                          var variousId = materielVariousMaterielDao.createVariousMateriel(VariousMaterielInput(None,
                            immoNumber,
                            Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                            divertTypeId,
                            dteAchat,
                            None,
                            theFournisseur,
                            serialNumber,
                            Some(new DateTime()),
                            Some(user),
                            None,
                            None,
                            gestionnaire,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None,
                            None,
                            None,
                            None,
                            None,
                            None,
                            None))

                          var variousSituationInput = VariousSituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            variousId._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None,
                            None,
                          )
                          variousSituationDao.create(variousSituationInput, user)


                        // An equipment row first creates one sub-material for each part its type
                        // defines (sensor, power supply, central, telecom, various). Each one
                        // reuses the row's serial number and dates. It then creates the equipment
                        // and its situation, and finally passes all the ids to
                        // insertEquipmentDetails on a single connection.
                        case "equipement" =>
                          val typeId = equipmentTypeDao.findByName(nameTypeEq.get, theFournisseur)
                          var equiptType = if (typeId.isDefined) equipmentTypeDao.getEquipmentType(typeId.get) else None

                          // The sensor part is created only when the equipment type names a sensor
                          // type. The row's range column overrides the type's range and the cable
                          // column overrides its length (12 becomes 12.0). sensorType.get throws
                          // if that type id no longer resolves.
                          val capteur : Option[Int] = if(equiptType.isDefined && equiptType.get.sensorType.isDefined) {
                            var sensorType = sensorTypeDao.getSensorType(equiptType.get.sensorType.get)
                            val result = materielSensorDao.createSensor(SensorInput(
                              None,
                              if(gamme.isDefined) Some(gamme.get.toString) else sensorType.get.range,
                              sensorType.get.comment,
                              equiptType.get.sensorType,
                              dteAchat,
                              sensorType.get.warrantyTime,
                              dteFabrication,
                              serialNumber,
                              if(cable.isDefined) Some(cable.get.toDouble) else sensorType.get.length,
                              None,
                              sensorType.get.provider,
                              sensorType.get.height,
                              Some(new DateTime()),
                              Some(user),
                              None,
                              sensorType.get.manufacturerId,
                              gestionnaire,
                              None,
                              sensorType.get.powerSupplyType,
                              sensorType.get.desiccant,
                              sensorType.get.pileNumber,
                              theReseau,
                              None,
                              sensorType.get.supplyTime,
                              Some(jobExecutionId.toInt),
                              None
                            ))
                            Some(result._1)
                          } else {
                            None
                          }
                          // The power-supply part copies every default from its type. It shares
                          // the equipment's serial number, dates, gestionnaire and network.
                          val alim : Option[Int] = if(equiptType.isDefined && equiptType.get.powerSupplyType.isDefined) {
                            var powerSupplyType = powerSupplyTypeDao.getPowerSupplyType(equiptType.get.powerSupplyType.get)
                            val result = matPowerSupplyDao.createPowerSupply(
                              PowerSupplyInput(None,
                                None,
                                powerSupplyType.get.comment,
                                equiptType.get.powerSupplyType,
                                dteAchat,
                                powerSupplyType.get.warrantyTime,
                                dteFabrication,
                                powerSupplyType.get.provider,
                                powerSupplyType.get.lifeTime,
                                powerSupplyType.get.voltage,
                                serialNumber,
                                Some(new DateTime()),
                                Some(user),
                                None,
                                powerSupplyType.get.manufacturerId,
                                gestionnaire,
                                theReseau,
                                Some(jobExecutionId.toInt)
                              ))
                            Some(result._1)
                          } else {
                            None
                          }
                          // The central's warranty is converted with toInt from the type's value,
                          // and all other values come from the central type.
                          val centrale : Option[Int] =if(equiptType.isDefined && equiptType.get.centralType.isDefined) {
                            var centralType = centralTypeDao.getCentralType(equiptType.get.centralType.get)
                            val result = materielCentralDao.createCentral(
                              CentralInput(None,
                                None,
                                equiptType.get.centralType,
                                centralType.get.provider,
                                centralType.get.comment,
                                dteAchat,
                                if (centralType.get.warrantyTime.isDefined) Some(centralType.get.warrantyTime.get.toInt) else None,
                                dteFabrication,
                                serialNumber,
                                centralType.get.thresholdOverrun,
                                centralType.get.manufacturerId,
                                Some(new DateTime()),
                                centralType.get.callFrequency,
                                centralType.get.callHour,
                                Some(user),
                                None,
                                centralType.get.pileNumber,
                                centralType.get.powerSupplyType,
                                centralType.get.transmissionVolume,
                                gestionnaire,
                                centralType.get.desiccant,
                                theReseau,
                                centralType.get.supplyTime,
                                centralType.get.telecomType,
                                Some(jobExecutionId.toInt),
                                None
                            ))
                            Some(result._1)
                          } else {
                            None
                          }
                          // The telecom part's id is a Long here, unlike the other part ids.
                          // insertEquipmentDetails narrows it back to Int.
                          val modem : Option[Long] =if(equiptType.isDefined && equiptType.get.telecomType.isDefined) {
                            var telecomType = telecomTypeDao.getTelecomType(equiptType.get.telecomType.get)
                            val result = this.telecomDao.createTelecom(TelecomInput(
                              None,
                              equiptType.get.telecomType,
                              None,
                              serialNumber,
                              telecomType.get.comment,
                              telecomType.get.startDate,
                              telecomType.get.provider,
                              Some(new DateTime()),
                              Some(user),
                              None,
                              telecomType.get.manufacturerId,
                              telecomType.get.transmissionVolume,
                              gestionnaire,
                              dteAchat,
                              None,
                              theReseau,
                              telecomType.get.digitalLine,
                              telecomType.get.supplyTime,
                              telecomType.get.telecomMode,
                              telecomType.get.powerSupplyType,
                              telecomType.get.pileNumber,
                              telecomType.get.desiccant,
                              telecomType.get.warrantyTime,
                              Some(jobExecutionId.toInt)
                            ))
                            Some(result._1)
                          } else {
                            None
                          }
                          // The various part takes its name from the various materiel type and no
                          // immobilisation number; the equipment itself carries that number.
                          val various : Option[Int] =if(equiptType.isDefined && equiptType.get.variousMaterielType.isDefined) {
                            var variousType = variousMaterielTypeDao.getVariousMaterielType(equiptType.get.variousMaterielType.get)
                            val result = variousMaterielDao.createVariousMateriel(VariousMaterielInput(
                              None,
                              None,
                              variousType.get.comment,
                              equiptType.get.variousMaterielType,
                              dteAchat,
                              dteFabrication,
                              variousType.get.provider,
                              serialNumber,
                              Some(new DateTime()),
                              Some(user),
                              None,
                              variousType.get.manufacturerId,
                              gestionnaire,
                              theReseau,
                              variousType.get.warrantyTime,
                              Some(jobExecutionId.toInt),
                              None,
                              None,
                              None,
                              None,
                              variousType.get.name,
                              None,
                              None,
                              None)
                            )
                            Some(result._1)
                          } else {
                            None
                          }

                         // The integrated-part flags, warranty, provider and SIM flag come from
                         // the equipment type. Without a resolved type they are all None. The
                         // manufacturer is the row's own manufacturer only, converted to Long.
                         var equipmentInput = EquipmentInput(
                           None,
                           typeId,
                           if(equiptType.isDefined) equiptType.get.centralIntegrated else None,
                           if(equiptType.isDefined) equiptType.get.sensorIntegrated else None,
                           if(equiptType.isDefined) equiptType.get.telecomIntegrated else None,
                           if(equiptType.isDefined) equiptType.get.powerSupplyIntegrated else None,
                           if(equiptType.isDefined) equiptType.get.variousMaterielIntegrated else None,
                           Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                           dteAchat,
                           if(equiptType.isDefined) equiptType.get.warrantyTime else None,
                           dteFabrication,
                           if(equiptType.isDefined) equiptType.get.provider else None,
                           serialNumber,
                           gestionnaire,
                           Some(new DateTime()),
                           Some(user),
                           if(equiptType.isDefined) equiptType.get.simIntegrated else None,
                           theReseau,
                           immoNumber,
                           None,
                           if (theFabricant.isDefined) Some(theFabricant.get.toLong) else None,
                           Some(jobExecutionId.toInt))

                         // The equipment is created with empty part lists. Its parts are attached
                         // afterwards through insertEquipmentDetails, using the ids created above.
                         val idEquipment = materielEquipmentDao.create(EquipmentWithMaterielsInput(equipmentInput, List(), List(), List(), List(), List(), List(), Some(jobExecutionId.toInt)), Some(user), None)

                          var equipmentSituationInput = EquipmentSituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            idEquipment._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None
                          )

                          equipmentSituationDao.create(equipmentSituationInput, user)

                          // All detail rows share one pooled connection, which
                          // insertEquipmentDetails receives as its implicit Connection.
                          database.withConnection(connection => insertEquipmentDetails(centrale, idEquipment, jobExecutionId, capteur, alim, various, modem)(connection))

                        case "centrale" =>
                          // The central's type defaults are applied only when the type id
                          // resolves. A manufacturer named in the row takes precedence over the
                          // type's manufacturer.
                          val centraltypeId = centralTypeDao.findByName(nameTypeEq.get, theFournisseur)
                          val centraltype = if (centraltypeId.isDefined) centralTypeDao.getCentralType(centraltypeId.get) else None
                          val idCentral = materielCentralDao.createCentral(CentralInput(
                            None,
                            None,
                            centraltypeId,
                            if (centraltype.isDefined) centraltype.get.provider else None,
                            Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                            dteAchat,
                            if (centraltype.isDefined) if (centraltype.get.warrantyTime.isDefined) Some(centraltype.get.warrantyTime.get.toInt) else None else None,
                            dteFabrication,
                            serialNumber,
                            if (centraltype.isDefined) centraltype.get.thresholdOverrun else None,
                            if(fabricant.isDefined) theFabricant else if (centraltype.isDefined) centraltype.get.manufacturerId else None,
                            Some(new DateTime()),
                            if (centraltype.isDefined) centraltype.get.callFrequency else None,
                            if (centraltype.isDefined) centraltype.get.callHour else None,
                            Some(user),
                            None,
                            if (centraltype.isDefined) centraltype.get.pileNumber else None,
                            if (centraltype.isDefined) centraltype.get.powerSupplyType else None,
                            if (centraltype.isDefined) centraltype.get.transmissionVolume else None,
                            gestionnaire,
                            if (centraltype.isDefined) centraltype.get.desiccant else None,
                            theReseau,
                            if (centraltype.isDefined) centraltype.get.supplyTime else None,
                            if (centraltype.isDefined) centraltype.get.telecomType else None,
                            Some(jobExecutionId.toInt),
                            None
                          ))

                          var centralSituationInput = CentralSituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            idCentral._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None
                          )
                          centralSituationDao.create(centralSituationInput, user)

                        case "sim" =>
                          // SIM types are found by name alone, as in RG1. The SIM's start date is
                          // the service date or now, and the row's serial number is its
                          // identifier.
                          val simTypeId = simTypeDao.getByName(nameTypeEq.get)
                          val simId = materielSimDao.createSim(SimInput(
                            None,
                            serialNumber,
                            Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                            simTypeId,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            None,
                            None,
                            None,
                            None,
                            gestionnaire,
                            None,
                            None,
                            Some(jobExecutionId.toInt)
                          ))

                          var simSituationInput = SimSituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            simId._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None,
                          )
                          simSituationDao.create(simSituationInput, user)

                        case "modem" =>
                          // A modem is stored as various materiel whose type id is the modem type
                          // id. The lookup uses the supplier id or 0, matching RG1.
                          val modemTypeId = matModemsTypeDao.findByName(nameTypeEq.get, if(theFournisseur.isDefined) theFournisseur.get else 0)

                          var variousId = materielVariousMaterielDao.createVariousMateriel(VariousMaterielInput(None,
                            immoNumber,
                            Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                            modemTypeId,
                            dteAchat,
                            None,
                            theFournisseur,
                            serialNumber,
                            Some(new DateTime()),
                            Some(user),
                            None,
                            None,
                            gestionnaire,
                            theReseau,
                            None,
                            Some(jobExecutionId.toInt),
                            None,
                            None,
                            None,
                            None,
                            None,
                            None,
                            None ))

                          var variousSituationInput = VariousSituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            variousId._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None,
                            None
                          )
                          variousSituationDao.create(variousSituationInput, user)

                        case "capteur" =>
                          // The sensor takes length, height, provider and power-supply defaults
                          // from its type. Unlike the sensor part of an equipment, its range is
                          // None.
                          val sensorTypeId = sensorTypeDao.findByName(nameTypeEq.get, theFournisseur)
                          var sensorType = if (sensorTypeId.isDefined) sensorTypeDao.getSensorType(sensorTypeId.get) else None
                          val idSensor = materielSensorDao.createSensor(SensorInput(
                            None,
                            None,
                            Some(typeMat + " importé depuis la facture n° " + facture.get + " du " + dteFacture.get + " correspondant à la commande n° " + commande.get),
                            sensorTypeId,
                            dteAchat,
                            if (sensorType.isDefined) sensorType.get.warrantyTime else None,
                            dteFabrication,
                            serialNumber,
                            if (sensorType.isDefined) sensorType.get.length else None,
                            None,
                            if (sensorType.isDefined) sensorType.get.provider else None,
                            if (sensorType.isDefined) sensorType.get.height else None,
                            Some(new DateTime()),
                            Some(user),
                            None,
                            if(fabricant.isDefined) theFabricant else if (sensorType.isDefined) sensorType.get.manufacturerId else None,
                            gestionnaire,
                            None,
                            if (sensorType.isDefined) sensorType.get.powerSupplyType else None,
                            if (sensorType.isDefined) sensorType.get.desiccant else None,
                            if (sensorType.isDefined) sensorType.get.pileNumber else None,
                            theReseau,
                            None,
                            if (sensorType.isDefined) sensorType.get.supplyTime else None,
                            Some(jobExecutionId.toInt),
                            None
                          ))

                          var sensorSituationInput = SensorSituationInput(
                            codeSite,
                            Some(SiteType.piezometer), // Pas celui du matériel
                            nomSite,
                            idSensor._1,
                            if (codeBss.isDefined) Some(1) else Some(2),
                            None,
                            if (dteService.isDefined) dteService else Some(new DateTime()),
                            None,
                            None,
                            None,
                            Some(jobExecutionId.toInt),
                            None,
                            None
                          )
                          sensorSituationDao.create(sensorSituationInput, user)

                        }

                      }

                    }

                  } else
                    // A row with no supplier, or with IMPUTATION as supplier, marks the end of the
                    // data. Every later row is skipped by the guard on endFic.
                    endFic = true
                }
              }
              // Logged once per matching sheet, in the writing pass only.
              if (!withControlOnly)
                JobLogUtil.log(jobExecutionId, JobState.END_DATA, " End file ", "", filename)
            }
          }

        }
        // A normal end answers the accumulated flag. A failure is written to the job log with the
        // file name and also to the application log, then the method answers false.
        t match {
          case Success(p) => dataIsGood
          case Failure(err) => JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "Error during file reading , error : "+err.getMessage, "", filename)
            logUtil.error("Error B during file reading , error : "+err.getMessage+"\n"+err.printStackTrace())
            logUtil.printError(err)
            false
        }
    }

  /**
   * Reads the sheets of the integration workbook (each row under the header row, its cells found by column title) into
   * their rows, runs the checks of ExcelControlData and logs each error under its sheet; when inBdd is true and no check
   * failed, ExcelEnregData writes the rows. Answers whether every check passed.
   */
  def loadXLSX(jobExecutionId: Long, file: File, inBdd: Boolean, user: String): Boolean = {
    // The workbook is read into memory at once. Every sheet below is looked up by its exact name,
    // so a renamed sheet simply contributes no rows.
    val workbook: XSSFWorkbook = new XSSFWorkbook(new FileInputStream(file))
    val dtf: DateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy")
    // job and now are shared by all rows, so everything created in one run carries the same job id
    // and creation timestamp.
    val job = Some(jobExecutionId.toInt)
    val now = Some(new DateTime())

    // Wraps one row together with its sheet's header map and default column order, so fields are
    // read by name and not by position.
    class Cells(row: Row, headers: mutable.Map[String, Int], columns: Seq[String]) {
      val rownum: Int = row.getRowNum + 1
      // the column of the title, else the column's place in the sheet's default order
      private def col(name: String): Int = getIndexFromConstant(Seq(name), headers, columns.indexOf(name))
      /**
       * Values are trimmed, so a cell holding only spaces is already None from
       * getCellOptionString, and padded text loses its padding.
       */
      def str(name: String): Option[String] = getCellOptionString(row, col(name)).map(_.trim)
      def int(name: String): Option[Int] = getCellOptionInt(row, col(name))
      /**
       * Text dates must be dd/MM/yyyy. Any other text makes parseDateTime throw, which is not
       * caught inside loadXLSX.
       */
      def date(name: String): Option[DateTime] = getCellOptionDateString(row, col(name)).map(dtf.parseDateTime)
      /**
       * A numeric cell keeps its fraction, unlike str and int. Text is accepted with a decimal
       * comma, so "3,5" gives 3.5, while text that is not a number throws NumberFormatException.
       */
      def double(name: String): Option[Double] = Option(row.getCell(col(name))) match {
        case Some(cell) if cell.getCellType == CellType.NUMERIC => Some(cell.getNumericCellValue)
        case _ => str(name).map(_.replace(',', '.').toDouble)
      }
      /**
       * Case-insensitive match against five tokens. "Oui", "X" and "1" give true; "non", "0" and
       * an empty cell give false.
       */
      def yes(name: String): Boolean = str(name).exists(value => Seq("oui", "yes", "x", "1", "true").contains(value.toLowerCase))
    }
    // The rows of a sheet whose key cell is filled, none when the workbook lacks the sheet
    def sheet(name: String, columns: Seq[String], header: (Row, mutable.Map[String, Int], Int) => Any, key: String): Seq[Cells] =
      Option(workbook.getSheet(name)).toSeq.flatMap { sheet =>
        val headers = mutable.Map[String, Int]()
        // getLastCellNum is one past the last cell index, and -1 for an empty row, so the range
        // covers each cell of the title row or is empty.
        Option(sheet.getRow(0)).foreach(rowFirst => (0 until rowFirst.getLastCellNum).foreach(colIx => header(rowFirst, headers, colIx)))
        sheet.iterator.asScala.filter(_.getRowNum > 0).map(new Cells(_, headers, columns)).filter(_.str(key).isDefined).toSeq
      }

    // Access rows default the accessibility to an empty string. Other optional fields stay None.
    val tabAcces = sheet("ACCES", Sheets.acces, addAccesHeader, "codebss").map(c =>
      Acces(c.rownum, c.str("codebss").get, c.str("bssid"), c.str("accessibilite").getOrElse(""), c.str("descAcces")))
    // A contact without a bssid uses its BSS code in its place. Order and dates are read as Int
    // and dd/MM/yyyy dates.
    val tabContacts = sheet("CONTACT", Sheets.contact, addContactHeader, "codebss").map(c => Contact(c.rownum, c.str("codebss").get,
      c.str("bssid").getOrElse(c.str("codebss").get), c.str("nomPrenom"), c.str("typ"), c.str("codegestionnaire"), c.str("titre"),
      c.str("raisonSociale"), c.str("siret"), c.str("adresse"), c.str("colCmpAdresse"), c.str("cp"), c.str("commune"), c.str("insee"),
      c.str("email"), c.str("tel"), c.str("portable"), c.str("fax"), c.str("commentaire"), c.str("accessibilite"), c.str("description"),
      c.int("ordre"), c.date("dtedebut"), c.date("dtefin")))
    val tabEvt = sheet("EVENEMENTS", Sheets.evenements, addEvenementsHeader, "codebss").map(c =>
      EvtExcel(c.rownum, c.str("codebss").get, c.str("bssid"), c.date("dte"), c.str("description")))
    val tabNetwork = sheet("RESEAU", Sheets.reseau, addReseauHeader, "networkcode").map(c => NetworkExcel(c.rownum,
      c.str("networkcode").get, c.str("name"), c.str("mnemonic"), c.str("finality"), c.str("comment"), c.str("administratorCode")))
    // Water points are keyed by BSS code. Their network codes are checked later against the RESEAU
    // rows by checkPiezo and checkPiezoNetWorkNat.
    val tabPiezo = sheet("POINTS_EAU", Sheets.pointsEau, addPointsEauHeader, "codebss").map(c => PiezoExcel(c.rownum,
      c.str("codebss").get, c.str("codePiezo"), c.str("name"), c.str("commune"), c.str("networkcode"), c.str("networkcodeNat"),
      c.date("datedeb"), c.date("datefin")))

    // PARAMETRAGES: the channels and transmission ranges of centrals already in the database
    val parametrages = sheet("PARAMETRAGES", Sheets.parametrages, (_, _, _) => (), "centralSerialNumber").flatMap { c =>
      val central = materielCentralDao.findBySerialNumber(c.str("centralSerialNumber").get, None)
      // An unknown central serial only gives a WARNING. The row is dropped from channels and
      // ranges and does not count among the errors that block writing.
      if (central.isEmpty) JobLogUtil.log(jobExecutionId, WARNING, "in the sheet PARAMETRAGES, at the line " + c.rownum +
        "  , this central is unknown in BDD : " + c.str("centralSerialNumber").get, "PARAMETRAGES")
      central.map(id => (c, id))
    }
    // A channel needs both an id and a name. Rows giving only a range feed tabRanges alone.
    val tabChannels = parametrages.collect { case (c, central) if c.int("channelId").isDefined && c.str("channelName").isDefined =>
      CentralChannel(central, c.int("channelId"), c.str("channelName"), None, None, None, c.int("periodicity"), None, None, Some(jobExecutionId))
    }
    // A row with a start hour becomes a range. Its transmission mode is resolved through
    // excelControlData.checkAndFindTypeAbonnement while the sheet is being read.
    val tabRanges = parametrages.collect { case (c, central) if c.str("startHour").isDefined => CentralRange(central, c.str("startHour"),
      c.str("endHour"), c.str("transmissionMode").map(excelControlData.checkAndFindTypeAbonnement(_, jobExecutionId, c.rownum)))
    }

    // LEX-EQUIPEMENT: each row is an equipment type, the types of its parts are found or added in the lexicon of types
    val tabLexEquip = sheet("LEX-EQUIPEMENT", Sheets.lexEquipement, addEquipementHeader, "typ").map { c =>
      // The provider is resolved by contributor name, and each part type below is looked up or
      // added under that provider.
      val provider = c.str("provider").flatMap(contributorDao.getByNom)
      val central = c.str("centralType").flatMap(name => excelControlData.checkAndFindTypeCentral(CentralType(None, Some(name), provider,
        None, None, None, None, None, None, None, None, None, None, None, None), jobExecutionId, c.rownum, user))
      val sensor = c.str("sensorType").flatMap(name => excelControlData.checkAndFindTypeSensor(SensorType(None, Some(name), provider, None,
        None, None, None, None, None, None, None, None, None), jobExecutionId, c.rownum, user))
      val powerSupply = c.str("powerSupplyType").flatMap(name => excelControlData.checkAndFindTypePowerSupply(PowerSupplyType(None,
        Some(name), provider, None, None, None, None, None), jobExecutionId, c.rownum, user))
      // a modem type is known by its provider: without one it stays unresolved (-1), which checkLexEquip reports
      val modem = c.str("modemType").map(name => if (provider.isEmpty) -1 else excelControlData.checkAndFindModemType(TelecomType(None,
        Some(name), provider, None, None, None, None, None, None, None, None, None, None, None), jobExecutionId, c.rownum, user))
      val various = c.str("variousType").flatMap(name => excelControlData.checkAndFindTypeVarious(VariousMaterielType(None, Some(name),
        provider, None, None, None), jobExecutionId, c.rownum, user))
      // The integration flags follow directly from which part types resolved. For example, a row
      // naming only a sensor type gets true for sensor and false for the others; the last flag is
      // always false.
      EquipmentType(None, c.str("typ"), provider, None, central, sensor, powerSupply, modem, various, Some(central.isDefined),
        Some(sensor.isDefined), Some(modem.isDefined), Some(powerSupply.isDefined), Some(various.isDefined), Some(false))
    }

    // EQUIPEMENT: each row is an equipment, its parts are the ones of its type in the lexicon
    val tabEquip = sheet("EQUIPEMENT", Sheets.equipement, addEquipementHeader, "serialnumber").map(c => Equipement(c.rownum, c.str("typ"),
      c.str("serialnumber").get, c.str("noimmo").getOrElse(""), c.str("manufacturer"), c.str("provider"), c.int("administrator"),
      c.str("situation"), c.str("powerSupplyType"), c.str("telecomtype"), c.str("modetelecom"), c.str("network"), c.date("purchaseDate"),
      c.str("comment")))
    // Holds an equipment row with its provider and manufacturer ids and the part type ids from its
    // lexicon entry, so that the checks and the insert inputs share one resolution.
    case class Parts(equip: Equipement, provider: Option[Int], manufacturer: Option[Int], central: Option[Int], sensor: Option[Int],
                     powerSupply: Option[Int], modem: Option[Int], various: Option[Int])
    // The lexicon entry is the first LEX-EQUIPEMENT row whose name equals the equipment type. An
    // equipment with no such entry gets no parts. The modem part is kept only when the equipment's
    // own provider resolves.
    val tabParts = tabEquip.map { equip =>
      val provider = equip.provider.flatMap(contributorDao.getByNom)
      val lex = tabLexEquip.find(_.name == equip.typ)
      Parts(equip, provider, equip.manufacturer.flatMap(contributorDao.getByNom), lex.flatMap(_.centralType), lex.flatMap(_.sensorType),
        lex.flatMap(_.powerSupplyType), lex.flatMap(_.telecomType).filter(_ => provider.isDefined), lex.flatMap(_.variousMaterielType))
    }

    val mvtEquip = sheet("MVT_EQUIPEMENT", Sheets.mvtEquipement, addMvtEquipementHeader, "serialnumber")
    // Only movements with a begin date are built here. The rows without one are reported as errors
    // separately, so neither group is lost silently.
    val tabMvtEquip = mvtEquip.filter(_.date("dtedebut").isDefined).map(c => MvtEquipement(c.rownum, c.str("typ").getOrElse(""),
      c.str("serialnumber").get, c.str("situation"), c.date("dtedebut").get, c.date("dtefin"), c.str("bssid"), c.str("codebss"),
      c.str("comment"), c.int("gestionnaire")))

    // LIGNE_TELEPHONIE: each row is a line, and the SIM that holds it when the row names one
    val lignes = sheet("LIGNE_TELEPHONIE", Sheets.ligneTelephonie, addLigneTelephonieHeader, "numLine")
    // The same LIGNE_TELEPHONIE rows feed three lists: the lines to check, the subscriptions to
    // write and the SIMs that hold them.
    val tabSubscriptionExcel = lignes.map(c => SubscriptionExcel(c.rownum, c.str("numLine").get, c.str("operator").getOrElse(""),
      c.str("situation"), c.str("typesim")))
    // The subscription type is resolved against the "MAT_ABONNEMENT.TYPE" lexicon. The operator is
    // resolved by contributor name and stays None if that name is unknown.
    val tabSubscription = lignes.map(c => SubscriptionInputExcel(c.str("numLine"), c.int("gestionnaire"), c.str("network"), None,
      c.str("operator").flatMap(contributorDao.getByNom), c.str("subscriptionType").flatMap(materielTypeDao.getId("MAT_ABONNEMENT.TYPE", _)),
      c.date("openingDate"), c.date("closingDate"), c.str("comment"), job, now, Some(user)))
    // Only rows naming a SIM serial number yield a SIM, linked to its line through numLine.
    val tabSim = lignes.filter(_.str("simSerialNumber").isDefined).map(c => SimSubscriptionExcel(c.str("simSerialNumber"), c.str("comment"),
      c.str("typesim").flatMap(simTypeDao.getByName), c.date("openingDate"), c.date("closingDate"), None, c.str("callNumber"),
      c.str("operator").flatMap(contributorDao.getByNom), now, Some(user), None, c.int("gestionnaire"), None, c.str("network"), job,
      c.str("numLine")))
    // Telephony movements are keyed by the column named nodata, which the checks compare with the
    // lines of LIGNE_TELEPHONIE.
    val tabMvtTel = sheet("MVT_TELEPHONIE", Sheets.mvtTelephonie, addMvtTelephonieHeader, "nodata").map(c => MvtTel(c.rownum,
      c.str("nodata").get, c.str("operateur").getOrElse(""), c.str("situation"), c.str("bssid"), c.str("codebss"), c.date("dtedebut"),
      c.date("dtefin"), c.str("commentaire"), c.int("gestionnaire")))
    // The telecom power-supply and transmission-test flags are Some(true) or None. The sensor
    // power-supply and desiccant flags are Some(true) or Some(false), so an empty cell reads as an
    // explicit false for them.
    val tabAction = sheet("INTERVENTIONS", Sheets.interventions, addInterventionsHeader, "codebss").map(c => ActionExcel(c.rownum,
      c.str("codebss").get, bssid = c.str("bssid"), cause = c.str("cause"), dte = c.date("dte"), comment = c.str("comment"),
      eventType = c.str("eventType"), sensorVoltage = c.double("sensorVoltage"), telecomVoltage = c.double("telecomVoltage"),
      telecomPowerSupplyUpdate = Some(true).filter(_ => c.yes("telecomPowerSupplyUpdate")),
      transmissionTest = Some(true).filter(_ => c.yes("transmissionTest")), sensorPowerSupplyUpdate = Some(c.yes("sensorPowerSupplyUpdate")),
      replaceDesiccant = Some(c.yes("replaceDesiccant")), profondeur = c.double("profondeur"), jobexecutionid = job))

    // Logs each message through the sheet-specific logger and returns the messages unchanged, so
    // the checks can be chained with ++ while every error is logged under its sheet.
    def logged(log: (Long, String) => Unit, errors: Seq[String]): Seq[String] = {
      errors.foreach(log(jobExecutionId, _))
      errors
    }
    // RESEAU and POINTS_EAU first: their checks add the networks and piezometers that the other sheets name
    val errors = logged(logReseauError, excelControlData.checkNetWork(tabNetwork, user, jobExecutionId)) ++
      logged(logPointsEauError, excelControlData.checkPiezo(tabPiezo, tabNetwork) ++ excelControlData.checkPiezoNetWorkNat(tabPiezo,
        tabNetwork) ++ excelControlData.checkPiezoBdd(tabPiezo, tabNetwork, user, jobExecutionId)) ++
      logged(logAccesError, excelControlData.checkAcces(tabPiezo, tabAcces) ++ excelControlData.checkAccesBdd(tabPiezo, tabAcces, user,
        jobExecutionId)) ++
      logged(logContactError, excelControlData.checkContact(tabPiezo, tabContacts) ++ excelControlData.checkTypeContact(tabContacts)) ++
      logged(logGestionnaireError, excelControlData.checkGestionnaire(tabContacts) ++ excelControlData.checkCommune(tabContacts,
        jobExecutionId.toInt, user)) ++
      logged(logEvenementsError, excelControlData.checkEvt(tabPiezo, tabEvt)) ++
      logged(logParametragesError, excelControlData.checkParam(tabRanges, user, jobExecutionId)) ++
      logged(logEquipementError, excelControlData.checkLexEquip(tabLexEquip, user, jobExecutionId) ++ excelControlData.checkSerialNumber(tabEquip) ++
        excelControlData.checkEquip(tabEquip, tabLexEquip) ++ excelControlData.checkEquipBdd(tabEquip, tabLexEquip) ++
        excelControlData.checkEquipFournisseur(tabEquip, tabLexEquip) ++ excelControlData.checkEquipSituation(tabEquip, tabLexEquip) ++
        excelControlData.checkEquipTypePowerSupply2(tabEquip, tabLexEquip) ++ excelControlData.checkEquipTypeTelecom2(tabEquip, tabLexEquip) ++
        excelControlData.checkEquipTypeModem(tabEquip, tabLexEquip)) ++
      logged(logMvtEquipementError, mvtEquip.filter(_.date("dtedebut").isEmpty).map(c => "in the sheet MVT_EQUIPEMENT, at the line " +
        c.rownum + "  , the begin date is null") ++ excelControlData.checkMvtEquip(tabMvtEquip, tabLexEquip) ++
        excelControlData.checkMvtEquipDate(tabMvtEquip) ++ excelControlData.checkMvtEquipSerialNumber(tabMvtEquip, tabEquip) ++
        excelControlData.checkMvtEquipSituation(tabMvtEquip) ++ excelControlData.checkMvtEquipPiezoExcel(tabMvtEquip, tabPiezo)) ++
      logged(logLigneTelephonieError, excelControlData.checkSubscriptionExcelBdd(tabSubscriptionExcel) ++
        excelControlData.checkSubscriptionExcelSituation(tabSubscriptionExcel) ++
        excelControlData.checkSubscriptionExcelSim(tabSubscriptionExcel, user, jobExecutionId)) ++
      logged(logMvtTelephonieError, excelControlData.checkMvtSubscriptionExcel(tabMvtTel, tabPiezo) ++
        excelControlData.checkOperateurMvtSubscriptionExcel(tabMvtTel, tabSubscription) ++
        excelControlData.checkLigneMvtSubscriptionExcel(tabMvtTel, tabSubscription) ++
        excelControlData.checkMvtSubscriptionExcelSituation(tabMvtTel, tabSubscriptionExcel)) ++
      logged(logInterventionsError, excelControlData.checkActionExcel(tabAction, tabPiezo) ++ excelControlData.checkActionExcelCodeSandre(tabAction))

    // One log line states whether the write will happen, before any of it starts.
    JobLogUtil.log(jobExecutionId, JobState.INFO, if (inBdd && errors.isEmpty) "Begin Enreg" else "No Enreg", "")
    // Writing requires both the caller's integration flag and a fully clean check pass. A single
    // error anywhere blocks every sheet.
    if (inBdd && errors.isEmpty) {
      // the parts of each equipment are materiel of their family, under the equipment's serial number
      def network(code: Option[String]): Option[Int] = code.flatMap(networkDao.getBySandreCode).map(_.code)
      // Each part becomes materiel of its family. It carries the equipment's serial number,
      // comment, purchase date, administrator and network, and warranty and fabrication dates are
      // left None.
      val tabCentral = tabParts.filter(_.central.isDefined).map(p => CentralInput(None, None, p.central, p.provider, p.equip.comment,
        p.equip.purchaseDate, None, None, Some(p.equip.serialnumber), None, p.manufacturer, now, None, None, Some(user), None, None, None,
        None, p.equip.administrator, None, network(p.equip.network), None, None, job, None))
      val tabSensor = tabParts.filter(_.sensor.isDefined).map(p => SensorInput(None, None, p.equip.comment, p.sensor, p.equip.purchaseDate,
        None, None, Some(p.equip.serialnumber), None, None, p.provider, None, now, Some(user), None, p.manufacturer, p.equip.administrator,
        None, None, None, None, network(p.equip.network), None, None, job, None))
      val tabPowerSupply = tabParts.filter(_.powerSupply.isDefined).map(p => PowerSupplyInput(None, None, p.equip.comment, p.powerSupply,
        p.equip.purchaseDate, None, None, p.provider, None, None, Some(p.equip.serialnumber), now, Some(user), None, p.manufacturer,
        p.equip.administrator, network(p.equip.network), job))
      // The telecom part's mode is resolved from the equipment's modetelecom through the same
      // lexicon as the subscription types.
      val tabTelecom = tabParts.filter(_.modem.isDefined).map(p => TelecomInput(None, p.modem, None, Some(p.equip.serialnumber),
        p.equip.comment, None, p.provider, now, Some(user), None, p.manufacturer, None, p.equip.administrator, p.equip.purchaseDate, None,
        network(p.equip.network), None, None, p.equip.modetelecom.flatMap(materielTypeDao.getId("MAT_ABONNEMENT.TYPE", _)), None, None,
        None, None, job))
      val tabVarious = tabParts.filter(_.various.isDefined).map(p => VariousMaterielInput(None, None, p.equip.comment, p.various,
        p.equip.purchaseDate, None, p.provider, Some(p.equip.serialnumber), now, Some(user), None, p.manufacturer, p.equip.administrator,
        network(p.equip.network), None, job, None, None, None, None, None, None, None))
      // One insert per equipment, with its type name in both name fields and part flags matching
      // the parts built above. Unlike the parts, it passes the network as the raw sheet code, and
      // an empty immobilisation number becomes None.
      val tabEquipToInsert = tabParts.map(p => EquipmentToInsert(p.equip.typ, p.equip.typ, p.provider, Some(p.equip.serialnumber),
        Some(p.central.isDefined), Some(p.sensor.isDefined), Some(p.modem.isDefined), Some(p.powerSupply.isDefined),
        Some(p.various.isDefined), Some(false), p.equip.comment, p.equip.purchaseDate, None, None, p.equip.administrator, now, Some(user),
        p.equip.network, Some(p.equip.noimmo).filter(_.nonEmpty), None, p.manufacturer.map(_.toLong), job))
      // Hands over all the collected lists in one call. The final argument is passed as an empty
      // list.
      excelEnregData.enregDonnees(jobExecutionId, tabAcces, tabEvt, tabLexEquip, tabEquipToInsert, tabMvtEquip, tabSubscriptionExcel,
        tabMvtTel, tabAction, tabEquip, tabTelecom, tabSensor, tabCentral, tabPowerSupply, tabContacts, user, tabVarious, tabSubscription,
        tabChannels, tabSim, tabRanges, Nil)
    }
    // The workbook is closed and the end logged only after a normal run. The answer is true
    // exactly when no check produced an error.
    workbook.close()
    JobLogUtil.log(jobExecutionId, JobState.END_DATA, " End file ", "")
    errors.isEmpty
  }

  /**
   * Reports a message that failed JobParameters validation to the application log, as JSON, and
   * answers an empty string.
   */
  def purgeMaterielMessageError(error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json to execute purge materiel :\n" +
      play.api.libs.json.JsError.toJson(error).toString())
    ""
  }

  /**
   * Filter errors are logged against the job execution, since its id is known once the parameters
   * are valid.
   */
  def purgeMaterielFilterError(jobExecutionId: Long, error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters, " + error, "")
    ""
  }

  /**
   * Purges the materiel recorded under the job execution id given in the filter, not under the
   * running job. The running job is used only for logging.
   */
  def purgeMaterielWithFilter(jobExecutionId: Long, filters: PurgeMaterielFilter): Any = {
    Try {
      val jobExecutionIdAPurger = filters.jobExecutionId
      // The count answered by purgeMateriel is logged as the number of rows purged.
      val nb = materielDao.purgeMateriel(jobExecutionIdAPurger)
      JobLogUtil.log(jobExecutionId, JobState.INFO, nb.toString + " lignes purgé pour le jobExecutionId  " + jobExecutionIdAPurger, "")
    } match {
      case Success(_) =>
        "true"
      case Failure(err) =>
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error  , error : " + err.getMessage, "")
    }
  }

  /**
   * Requires a user and at least one filter string. Only the first filter string is parsed, as a
   * PurgeMaterielFilter.
   */
  def purgeMaterielJob(jobParameters: JobParameters): String = {

    val jobExecutionId = jobParameters.jobExecutionId
    val user = jobParameters.user.get
    JobLogUtil.log(jobExecutionId, JobState.START_DATA, " Begin purge materiel ", "")

    Json.parse(jobParameters.filters.get.head).validate[PurgeMaterielFilter].fold(
      error => purgeMaterielFilterError(jobExecutionId, error),
      filters => purgeMaterielWithFilter(jobExecutionId, filters)
    )

    // The end entry is logged whether the filter was valid or not, so the job's log is closed
    // either way.
    JobLogUtil.log(jobExecutionId, JobState.END_DATA, " End purge materiel ", "")
    " "
  }

  /**
   * Same application-log reporting as purgeMaterielMessageError, with the integration's wording.
   */
  def executeIntegrationMessageError(error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json to execute excel integration :\n" +
      play.api.libs.json.JsError.toJson(error).toString())
    ""
  }

  /**
   * Logs the filter validation errors under the running job execution and answers an empty string.
   */
  def executeIntegrationFilterError(jobExecutionId: Long, error: scala.collection.Seq[(JsPath, scala.collection.Seq[JsonValidationError])]): String = {
    JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters, " + error, "")
    ""
  }

  /**
   * Writes the decoded workbook to a file named after the job and the current time, marks it as
   * processed and loads it. The Boolean from loadXLSX is not inspected, so "true" only means no
   * exception escaped.
   */
  def executeIntegrationWithFilter(jobExecutionId: Long, user: String, filters: MaterielFilter): Any = {
    Try {

      // The millisecond suffix makes each run's file name distinct. For job 42 the file is
      // importmateriel.xlsx.42.<millis>.DONE under the _DATA directory.
      val now = new DateTime().getMillis
      val stringdte = now.toString()
      JobLogUtil.log(jobExecutionId, JobState.INFO, "création du fichier reçu", "", filters.nameOfFile.getOrElse(""))
      // the received file comes Base64-encoded and is written to the upload directory before being loaded
      val fileOutputStream = new FileOutputStream(sys.env.getOrElse("UPLOAD_DIRECTORY", "") + "_DATA/importmateriel.xlsx." + jobExecutionId + "." + stringdte + ".DONE")
      // Base64 decoding throws IllegalArgumentException on malformed input, and the surrounding
      // Try logs it as a job error.
      val asBytes = Base64.getDecoder.decode(filters.file)

      fileOutputStream.write(asBytes)
      val f = new File(sys.env.getOrElse("UPLOAD_DIRECTORY", "") + "_DATA/importmateriel.xlsx." + jobExecutionId + "." + stringdte + ".DONE")
      JobLogUtil.setFileProcessed(f, jobExecutionId)
      loadXLSX(jobExecutionId, f, filters.dataIntegration.getOrElse(false), user)

    }
    match {
      case Success(_) =>
        "true"
      case Failure(err) =>
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error A  during file , error : " + err.getMessage + "\n" +
          err.printStackTrace(), "")
    }
  }

  /**
   * Requires a user and at least one filter string, of which only the first is parsed. It answers
   * a single space whatever the outcome.
   */
  def executeIntegrationJob(jobParameters: JobParameters) : String = {

    val jobExecutionId = jobParameters.jobExecutionId
    val user = jobParameters.user.get

    JobLogUtil.log(jobExecutionId, JobState.INFO, "récupération du fichier ", "")

    Json.parse(jobParameters.filters.get.head).validate[MaterielFilter].fold(
      error => executeIntegrationFilterError(jobExecutionId, error),
      filters => executeIntegrationWithFilter(jobExecutionId, user, filters))

    return " "
  }

  /**
   * True when the title was not found in the header row. Titles match exactly, so case and spacing
   * count.
   */
  def isNotHeader(headers: mutable.Map[String, Int], constant: String): Boolean =
    headers.get(constant).isEmpty

  /**
   * This throws NoSuchElementException when the constant is not a header, so it is only safe once
   * isNotHeader is false for it.
   */
  def headerIndex(headers: mutable.Map[String, Int], constant: String): Int = headers(constant)

  // registers a string header cell under its column index
  def addAccesHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    // Only text cells count as titles. Numeric or blank title cells are ignored, and a title
    // repeated in the row keeps its last column.
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  /**
   * Registers CONTACT titles exactly as addAccesHeader does; the other sheet-specific header
   * functions below share this same body.
   */
  def addContactHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addEvenementsHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addReseauHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addPointsEauHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addEquipementHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addMvtEquipementHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addLigneTelephonieHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addMvtTelephonieHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  def addInterventionsHeader(rowFirst:Row, headers:mutable.Map[String, Int],colIx:Int): Any = {
    if (rowFirst.getCell(colIx) != null && rowFirst.getCell(colIx).getCellType() == CellType.STRING)
      headers += (rowFirst.getCell(colIx).getStringCellValue -> colIx)
  }

  // Keeps the link only when it points to another contributor than the reference link
  def otherContributorLink(stationContributorLinkRef: StationContributorLink, lstcont: StationContributorLink): IterableOnce[StationContributorLink] = {
    // An Option counts as IterableOnce, so the result suits flatMap. With a reference contributor
    // 5, a link to contributor 7 is kept as List(link), and a link to contributor 5 gives an empty
    // result.
    if (lstcont.idContributor != stationContributorLinkRef.idContributor) List(lstcont) else None
  }

  /**
   * Each sheet logger tags the ERROR entry with its sheet name, so logged(...) can route every
   * check's messages to the sheet they concern.
   */
  def logAccesError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "ACCES")

  def logContactError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "CONTACT")

  /**
   * Gestionnaire and commune errors come from CONTACT rows, so they are tagged with that sheet
   * too.
   */
  def logGestionnaireError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "CONTACT")

  def logEvenementsError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "EVENEMENTS")

  def logReseauError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "RESEAU")

  def logPointsEauError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "POINTS_EAU")

  def logParametragesError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "PARAMETRAGES")

  def logEquipementError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "EQUIPEMENT")

  def logMvtEquipementError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "MVT_EQUIPEMENT")

  def logLigneTelephonieError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "LIGNE_TELEPHONIE")

  def logMvtTelephonieError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "MVT_TELEPHONIE")

  def logInterventionsError(jobExecutionId: Long, error: String): Unit =
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, "INTERVENTIONS")

  /**
   * Reports an accounting message that failed JobParameters validation to the application log.
   */
  def executeIntegrationComptaMessageError(error: collection.Seq[(JsPath, collection.Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json to execute excel integration :\n" + JsError.toJson(error).toString)
    ""
  }

  /**
   * Parses the first filter string as a MaterielFilter, saves the decoded workbook and runs
   * loadXLSXCompta twice: once to check, then, only if that check succeeds, once to log and write.
   * It answers a single space whatever the outcome.
   */
  def executeIntegrationComptaJob(jobParameters: JobParameters): String = {
    val jobExecutionId = jobParameters.jobExecutionId
    val user = jobParameters.user.get

    JobLogUtil.log(jobExecutionId, JobState.INFO, "récupération du fichier ", "")

    Json.parse(jobParameters.filters.get.head).validate[MaterielFilter] fold (
      error => {
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validate Json : filters, " + error, "")
        ""
      },
      filters => {
        Try {
          val now = new DateTime().getMillis
          val stringdte = now.toString
          JobLogUtil.log(jobExecutionId, JobState.INFO, "création du fichier reçu", "", filters.nameOfFile.getOrElse(""))
          // The file name comes from the filter, defaulting to importmateriel.xlsx, with the job
          // id and timestamp appended. uploadedFile keeps the result inside the data directory.
          val f = uploadedFile(filters.nameOfFile.getOrElse("importmateriel.xlsx") + "." + jobExecutionId + "." + stringdte + ".DONE")
          val fileOutputStream = new FileOutputStream(f)
          val asBytes = Base64.getDecoder.decode(filters.file)
          fileOutputStream.write(asBytes)

          JobLogUtil.setFileProcessed(f, jobExecutionId)

          //1er passage pour voir si on enregistre ou pas
          val dataIsGood = loadXLSXCompta(jobExecutionId, f, filters.dataIntegration.getOrElse(false), user, filters.validator, true, filters.nbHeaders, filters.nameOfFile.getOrElse(""), filters.updateImmo.getOrElse(false))

          if (dataIsGood) {
            JobLogUtil.log(jobExecutionId, JobState.INFO, "Begin Enreg", "")
            // Second pass with withControlOnly false: every failed rule is logged, and rows that
            // pass are created when dataIntegration was requested.
            loadXLSXCompta(jobExecutionId, f, filters.dataIntegration.getOrElse(false), user, filters.validator, false, filters.nbHeaders, filters.nameOfFile.getOrElse(""), filters.updateImmo.getOrElse(false))
          }
          else
            JobLogUtil.log(jobExecutionId, JobState.INFO, "No Enreg", "")
        } match {
          case Success(_) => "true"
          case Failure(err) =>
            // Any exception from saving or either pass, including a rejected file name, is logged
            // as a job error.
            JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error A  during file , error : " + err.getMessage + "\n" + err.printStackTrace(), "")
        }
      }
    )
    " "
  }

  /**
   * Resolves the name under UPLOAD_DIRECTORY followed by "_DATA/" and compares canonical paths. A
   * name such as "../other.xlsx" resolves outside the base directory and is refused with
   * IllegalArgumentException.
   */
  private def uploadedFile(fileName: String): File = {
    val dataDir = sys.env.getOrElse("UPLOAD_DIRECTORY", "") + "_DATA/"
    val basePath = new File(dataDir).getCanonicalPath + File.separator
    val target = new File(dataDir + fileName)
    if (!target.getCanonicalPath.startsWith(basePath))
      throw new IllegalArgumentException("Invalid file name : " + fileName)
    target
  }

  /**
   * Adds one detail row per created part, labelled central, sensor, powerSupply, variousMateriel
   * or telecom, all on the caller's connection. An equipment whose type defines no part gets no
   * detail row. The telecom id arrives as a Long and is narrowed with toInt.
   */
  def insertEquipmentDetails(centrale: Option[Int], idEquipment: (Int, String), jobExecutionId: Long, capteur: Option[Int], alim: Option[Int], various: Option[Int], modem: Option[Long])(implicit c : Connection): Any = {
    if (centrale.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "central", centrale.get, Some(jobExecutionId.toInt)))
    if (capteur.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "sensor", capteur.get, Some(jobExecutionId.toInt)))
    if (alim.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "powerSupply", alim.get, Some(jobExecutionId.toInt)))
    if (various.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "variousMateriel", various.get, Some(jobExecutionId.toInt)))
    if (modem.isDefined)
      return materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(idEquipment._1, "telecom", modem.get.toInt, Some(jobExecutionId.toInt)))
  }
}
