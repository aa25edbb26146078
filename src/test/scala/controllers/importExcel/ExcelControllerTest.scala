/*
 * Runs the Excel integration through ExcelController.execute with Base64 workbooks built by POI,
 * using job ids 9110001 to 9110010. It then checks the rows each job wrote, the job_logs messages
 * and the rows that were left out. Before each test cleanup runs, then the referentials the
 * workbooks name are inserted under job 9110000. After each test each job's materiel is purged
 * through MaterielDao, and rows and data files named after the excel/EXCEL prefixes or the job ids
 * are deleted. The tests cover full integration, purge, rejected input, sparse rows and the
 * accounting import.
 */
package controllers.importExcel

import anorm._
import api.TestSupport._
import domain.model.importExcel.Sheets
import fr.aquasys.daeau.materiel.domain.model.central.CentralType
import fr.aquasys.daeau.materiel.itf.MaterielDao
import fr.aquasys.daeau.materiel.itf.central.CentralTypeDao
import fr.aquasys.rabbitmq.api.constant.MaterielRouting._
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.libs.json.{JsValue, Json}

import java.io.{ByteArrayOutputStream, File}
import java.util.Base64

class ExcelControllerTest {
  val controller: ExcelController = inject(classOf[ExcelController])
  /**
   * Inclusive range 9110001 to 9110010, one id per run. 9110000 is not in it; its referential rows
   * are removed by name and by the idjob ranges in clean.
   */
  val jobs: Seq[Int] = 9110001 to 9110010
  /**
   * Falls back to target/upload/ when UPLOAD_DIRECTORY is unset. clean deletes only the files here
   * whose names contain .91100.
   */
  val dataFolder = new File(sys.env.getOrElse("UPLOAD_DIRECTORY", "target/upload/") + "_DATA")

  @Before def referentials(): Unit = {
    // Clearing first means rows left by an interrupted run cannot collide with the referentials
    // inserted next.
    clean()
    dataFolder.mkdirs()
    Seq("excel-provider", "excel-operator", "excel-manager").foreach(name =>
      execute("INSERT INTO intervenants (nom, idjob) VALUES ({name}, 9110000)", "name" -> name))
    execute("INSERT INTO reseaux (codesandre, idjob, donnees) VALUES ('EXCEL-COMPTA', 9110000, jsonb_build_object())")
    execute("INSERT INTO codes_sandre (champ, code, libelle, idjob) VALUES ('ACCESSIBILITES.TYPE_CONDITION', 9110, 'excel-acces', 9110000), " +
      "('CAUSE_INTERVENTION', 9111, 'excel-cause', 9110000)")
  }

  @After def clean(): Unit = {
    // Purges every job of the range, including those a test never ran.
    jobs.foreach(job => inject(classOf[MaterielDao]).purgeMateriel(job))
    // This subquery selects the test piezometers, so each station link table is emptied before the
    // piezometres rows themselves.
    val piezometers = "SELECT id FROM piezometres WHERE code LIKE 'EXCEL%'"
    (Seq(s"stations_reseaux WHERE idstation IN ($piezometers)", s"stations_intervenants WHERE idstation IN ($piezometers)",
      s"piezometres_accessibilites WHERE idpiezo IN ($piezometers)", s"evenements_actions WHERE idstation IN ($piezometers)",
      "piezometres_evenements WHERE idjob BETWEEN 9110000 AND 9110010",
      "piezometres WHERE code LIKE 'EXCEL%'", "reseaux WHERE codesandre LIKE 'EXCEL%'", "intervenants WHERE nom LIKE 'excel%'",
      "contacts WHERE nom LIKE 'excel%'", "codes_sandre WHERE libelle LIKE 'excel%'", "job_logs WHERE idjob BETWEEN 9110000 AND 9110010",
      "job_fichiers WHERE idjob BETWEEN 9110000 AND 9110010") ++
      Seq("equipements", "centrales", "capteurs", "alimentations", "telecoms").map(family => s"mat_types_$family WHERE nom LIKE 'excel%'"))
      .foreach(table => execute(s"DELETE FROM $table"))
    Option(dataFolder.listFiles).toSeq.flatten.filter(_.getName.contains(".91100")).foreach(_.delete())
  }

  /** A sheet: its column titles, then its rows (their cells by title) */
  def sheet(name: String, columns: Seq[String], rows: Map[String, Any]*): (String, Seq[Seq[Any]]) =
    // Each row becomes a list of cells in column order, with "" for any title the row lacks; keys
    // that are not titles are dropped. For example, columns (a, b) and Map(b -> 2) give ("", 2).
    name -> (columns +: rows.map(row => columns.map(row.getOrElse(_, ""))))

  /** The workbook of these sheets, in Base64 */
  def workbook(sheets: (String, Seq[Seq[Any]])*): String = {
    val book = new XSSFWorkbook()
    sheets.foreach { case (name, rows) =>
      val sheet = book.createSheet(name)
      rows.zipWithIndex.foreach { case (cells, i) =>
        val row = sheet.createRow(i)
        // Every cell is written as text through toString, so dates such as 01/02/2020 and numbers
        // such as 1 reach the importer as strings. Row 0 is the title row.
        cells.zipWithIndex.foreach { case (cell, j) => row.createCell(j).setCellValue(cell.toString) }
      }
    }
    val out = new ByteArrayOutputStream()
    book.write(out)
    Base64.getEncoder.encodeToString(out.toByteArray)
  }

  def run(key: String, job: Int, filter: JsValue): Unit =
    // filters is a list holding the filter serialized as one JSON string, and the user is always
    // excel.
    controller.execute(key, Json.obj("jobExecutionId" -> job, "user" -> "excel", "filters" -> Seq(filter.toString)))

  /**
   * Counts a table's rows for one job. The table name is spliced into the SQL, while the job is
   * bound as a parameter.
   */
  def rows(table: String, job: Int): Int = count(s"SELECT count(*) FROM $table WHERE idjob = {job}", "job" -> job)

  /**
   * Runs a query that returns one text column and gives its values in query order.
   */
  def texts(query: String): Seq[String] = database.withConnection(implicit connection => SQL(query).as(SqlParser.scalar[String].*))

  def logs(job: Int, state: String): Seq[String] = database.withConnection { implicit connection =>
    // A state of % matches every state, and each line then starts with the state itself; otherwise
    // it starts with valeur. Lines are ordered by id, so a purge's logs(job, "%") gives
    // START_DATA, INFO, END_DATA.
    SQL"SELECT CASE WHEN $state = '%' THEN etat ELSE valeur END || ': ' || message FROM job_logs WHERE idjob = $job AND etat LIKE $state ORDER BY id"
      .as(SqlParser.scalar[String].*)
  }

  /** The lexicon entry of the equipment type of the workbooks */
  val station: Map[String, Any] = Map("typ" -> "excel-station", "provider" -> "excel-provider", "centralType" -> "excel-central",
    "sensorType" -> "excel-sensor", "powerSupplyType" -> "excel-battery", "modemType" -> "excel-modem")

  /**
   * Holds one row per sheet, except MVT_EQUIPEMENT, where EXCEL-SN1 is "En stock" on 01/01/2020
   * and "Sur site" at EXCEL-BSS on 01/02/2020. integratesTheWorkbook expects the first situation
   * to end when the second starts, and the second to stay open.
   */
  val integration: String = workbook(sheet("LEX-EQUIPEMENT", Sheets.lexEquipement, station),
    sheet("RESEAU", Sheets.reseau, Map("networkcode" -> "EXCEL-NET", "name" -> "excel network", "administratorCode" -> "excel-manager")),
    sheet("POINTS_EAU", Sheets.pointsEau, Map("codebss" -> "EXCEL-BSS", "codePiezo" -> "EXCEL-BSS", "name" -> "excel well",
      "networkcode" -> "EXCEL-NET")),
    sheet("EQUIPEMENT", Sheets.equipement, Map("typ" -> "excel-station", "serialnumber" -> "EXCEL-SN1", "noimmo" -> "EXCEL-IMMO1",
      "provider" -> "excel-provider", "situation" -> "Sur site", "network" -> "EXCEL-NET")),
    sheet("MVT_EQUIPEMENT", Sheets.mvtEquipement, Map("typ" -> "excel-station", "serialnumber" -> "EXCEL-SN1", "situation" -> "En stock",
      "dtedebut" -> "01/01/2020"), Map("typ" -> "excel-station", "serialnumber" -> "EXCEL-SN1", "situation" -> "Sur site",
      "dtedebut" -> "01/02/2020", "codebss" -> "EXCEL-BSS", "bssid" -> "EXCEL-BSS")),
    sheet("LIGNE_TELEPHONIE", Sheets.ligneTelephonie, Map("numLine" -> "EXCEL-LINE1", "operator" -> "excel-operator",
      "simSerialNumber" -> "EXCEL-SIM1", "openingDate" -> "01/01/2020")),
    sheet("MVT_TELEPHONIE", Sheets.mvtTelephonie, Map("nodata" -> "EXCEL-LINE1", "operateur" -> "excel-operator",
      "situation" -> "Sur site", "codebss" -> "EXCEL-BSS", "bssid" -> "EXCEL-BSS", "dtedebut" -> "01/02/2020")),
    sheet("CONTACT", Sheets.contact, Map("codebss" -> "EXCEL-BSS", "nomPrenom" -> "excel contact", "codegestionnaire" -> "excel-manager",
      "cp" -> "75001", "accessibilite" -> "excel-acces", "description" -> "by the road", "ordre" -> "1")),
    sheet("EVENEMENTS", Sheets.evenements, Map("codebss" -> "EXCEL-BSS", "dte" -> "03/02/2020", "description" -> "excel event")),
    sheet("INTERVENTIONS", Sheets.interventions, Map("codebss" -> "EXCEL-BSS", "dte" -> "04/02/2020", "cause" -> "excel-cause",
      "sensorPowerSupplyUpdate" -> "non", "replaceDesiccant" -> "non")))

  /**
   * dataIntegration false makes a run write nothing, as writesNothingWhenTheWorkbookOrFilterFails
   * checks.
   */
  def filter(file: String, dataIntegration: Boolean): JsValue = Json.obj("file" -> file, "nameOfFile" -> "excel.xlsx", "dataIntegration" -> dataIntegration)

  @Test def integratesTheWorkbook(): Unit = {
    run(INTEGRATION_MATERIAL_ALL, 9110001, filter(integration, dataIntegration = true))
    assertEquals(Nil, logs(9110001, "ERROR"))
    Seq("mat_centrales", "mat_capteurs", "mat_alimentations", "mat_telecoms", "mat_equipements", "mat_sims", "mat_sim_situations",
      "mat_abonnements", "mat_sims_abonnements", "mat_abonnements_situations", "piezometres", "intervenants")
      .foreach(table => assertEquals(table, 1, rows(table, 9110001)))
    // The first situation ends on the day the second starts, and the open one has no end date.
    assertEquals(Seq("2020-01-01 2020-02-01", "2020-02-01 "), texts("SELECT datedebut::date || ' ' || coalesce(datefin::date::text, '') " +
      "FROM mat_equipements_situations WHERE idjob = 9110001 ORDER BY datedebut"))
    assertEquals(Seq("EXCEL-BSS/ - excel well"), texts("SELECT donnees->>'siteName' FROM mat_abonnements_situations WHERE idjob = 9110001"))
    // The EVENEMENTS row and the INTERVENTIONS row together give two piezometer events, and no
    // event actions.
    assertEquals(2, rows("piezometres_evenements", 9110001))
    assertEquals(0, rows("evenements_actions", 9110001))
    assertEquals(1, count("SELECT count(*) FROM stations_reseaux s JOIN piezometres p ON p.id = s.idstation WHERE p.code = 'EXCEL-BSS'"))
    assertEquals(1, count("SELECT count(*) FROM mat_types_equipements WHERE nom = 'excel-station' AND donnees->>'telecomIntegrated' = 'true'"))
    assertEquals(4, count("SELECT count(*) FROM mat_equipements_materiels m JOIN mat_equipements e ON e.idequipement = m.idequipement " +
      "WHERE e.idjob = 9110001"))
    // The contact row links the piezometer to its contact and to the access condition coded 9110.
    assertEquals(1, count("SELECT count(*) FROM piezometres p JOIN piezometres_accessibilites a ON a.idpiezo = p.id " +
      "JOIN contacts c ON c.id = p.idcontact WHERE p.code = 'EXCEL-BSS' AND c.nom = 'excel contact' AND a.codecondition = 9110"))
  }

  @Test def purgesTheMaterielOfAJob(): Unit = {
    run(INTEGRATION_MATERIAL_ALL, 9110002, filter(integration, dataIntegration = true))
    // Job 9110003 purges what job 9110002 wrote; its filter names the job to purge.
    run(MATERIEL_PURGE, 9110003, Json.obj("jobExecutionId" -> 9110002))
    Seq("mat_centrales", "mat_equipements", "mat_equipements_situations", "mat_sims", "mat_abonnements")
      .foreach(table => assertEquals(table, 0, rows(table, 9110002)))
    assertTrue(logs(9110003, "INFO").exists(_.contains("lignes purgé pour le jobExecutionId  9110002")))
    assertEquals(Seq("START_DATA", "INFO", "END_DATA"), logs(9110003, "%").map(_.takeWhile(_ != ':')))
  }

  @Test def writesNothingWhenTheWorkbookOrFilterFails(): Unit = {
    // A lexicon type with a modem type but no provider.
    val modemWithoutProvider = Map("typ" -> "excel-orphan", "modemType" -> "excel-modem")
    val unknownProviderAndType = workbook(sheet("LEX-EQUIPEMENT", Sheets.lexEquipement, station, modemWithoutProvider),
      sheet("EQUIPEMENT", Sheets.equipement, Map("typ" -> "excel-station", "serialnumber" -> "EXCEL-SN2", "noimmo" -> "EXCEL-IMMO2",
        "provider" -> "excel-unknown"), Map("typ" -> "excel-other", "serialnumber" -> "EXCEL-SN3", "noimmo" -> "EXCEL-IMMO3")))
    run(INTEGRATION_MATERIAL_ALL, 9110004, filter(unknownProviderAndType, dataIntegration = true))
    assertEquals(Seq("EQUIPEMENT: in the sheet LEX-EQUIPEMENT, this 'Type Télétransmission' is unknown in BDD : Some(excel-orphan)",
      "EQUIPEMENT: in the sheet Equipements, at the line 3  , this Type de matériel is unknown : excel-other",
      "EQUIPEMENT: in the sheet  EQUIPEMENT, at the line 2  , this 'fournisseur' is unknown in BDD : excel-unknown"), logs(9110004, "ERROR"))
    // Even the valid lexicon type excel-station is not written when any row fails.
    assertEquals(0, count("SELECT count(*) FROM mat_types_equipements WHERE nom LIKE 'excel%'"))
    run(INTEGRATION_MATERIAL_ALL, 9110005, filter(integration, dataIntegration = false))
    assertEquals(Nil, logs(9110005, "ERROR"))
    // Without dataIntegration the run logs no error and writes nothing, reporting ": No Enreg".
    assertTrue(logs(9110005, "INFO").contains(": No Enreg"))
    run(INTEGRATION_MATERIAL_ALL, 9110006, Json.obj("nameOfFile" -> "excel.xlsx"))
    // A filter without file or dataIntegration fails validation, so the job logs an error and
    // writes nothing.
    assertTrue(logs(9110006, "ERROR").head.startsWith(": Error validate Json : filters"))
    Seq(9110004, 9110005, 9110006).foreach(job => assertEquals(0, rows("mat_equipements", job) + rows("mat_centrales", job)))
  }

  @Test def integratesRowsWithEmptyOptionalCells(): Unit = {
    // An existing intervenant whose name a CONTACT row uses as nomPrenom.
    execute("INSERT INTO intervenants (nom, idjob) VALUES ('excel known', 9110000)")
    val contact = Map("codebss" -> "EXCEL-BSS", "codegestionnaire" -> "excel-manager", "cp" -> "75001", "accessibilite" -> "excel-acces",
      "description" -> "by the road", "ordre" -> "1")
    val sparse = workbook(sheet("LEX-EQUIPEMENT", Sheets.lexEquipement, station),
      sheet("RESEAU", Sheets.reseau, Map("networkcode" -> "EXCEL-NET", "administratorCode" -> "excel-manager")),
      sheet("POINTS_EAU", Sheets.pointsEau, Map("codebss" -> "EXCEL-ZZZ"), Map("codebss" -> "EXCEL-BSS", "codePiezo" -> "EXCEL-BSS",
        "networkcode" -> "EXCEL-NET")),
      sheet("EQUIPEMENT", Sheets.equipement, Map("typ" -> "excel-station", "serialnumber" -> "EXCEL-SN1", "noimmo" -> "EXCEL-IMMO1",
        "provider" -> "excel-provider"), Map("typ" -> "excel-stat", "serialnumber" -> "EXCEL-SN2", "noimmo" -> "EXCEL-IMMO2",
        "provider" -> "excel-provider")),
      sheet("MVT_EQUIPEMENT", Sheets.mvtEquipement, Map("typ" -> "excel-station", "serialnumber" -> "EXCEL-SN1", "situation" -> "Sur site",
        "dtedebut" -> "01/02/2020", "bssid" -> "EXCEL-BSS"), Map("typ" -> "excel-station", "serialnumber" -> "EXCEL-SN1",
        "dtedebut" -> "01/03/2020"), Map("typ" -> "excel-stat", "serialnumber" -> "EXCEL-SN2", "situation" -> "En stock",
        "dtedebut" -> "01/02/2020")),
      sheet("CONTACT", Sheets.contact, contact, contact + ("nomPrenom" -> "excel known")),
      sheet("INTERVENTIONS", Sheets.interventions, Map("codebss" -> "EXCEL-BSS", "bssid" -> "EXCEL-BSS", "dte" -> "04/02/2020",
        "cause" -> "excel-cause")))
    // Most cells are left empty here, yet no error is logged.
    run(INTEGRATION_MATERIAL_ALL, 9110010, filter(sparse, dataIntegration = true))
    assertEquals(Nil, logs(9110010, "ERROR"))
    // Of the three movement rows, only one gives a situation.
    assertEquals(1, rows("mat_equipements_situations", 9110010))
    // The POINTS_EAU row holding only a code is not linked to any network.
    assertEquals(0, count("SELECT count(*) FROM stations_reseaux s JOIN piezometres p ON p.id = s.idstation WHERE p.code = 'EXCEL-ZZZ'"))
    // The contact row named after an existing intervenant links that intervenant to EXCEL-BSS.
    assertEquals(1, count("SELECT count(*) FROM stations_intervenants s JOIN piezometres p ON p.id = s.idstation " +
      "JOIN intervenants i ON i.id = s.idintervenant WHERE p.code = 'EXCEL-BSS' AND i.nom = 'excel known'"))
    assertEquals(1, rows("piezometres_evenements", 9110010))
  }

  /** An accounting workbook: six header rows, then rows of columns A (supplier) to T (asset number) */
  def accounting(serialNumber: String, immo: String): String = workbook("BRGM 2020" -> (Seq.fill(6)(Seq("title")) :+
    Seq("excel-provider", "", "CMD-1", "FAC-1", "01/01/2020", "excel-compta-central", "", "", serialNumber, "", "", "EXCEL-COMPTA",
      "", "", "", "15/01/2020", "", "", "", immo)))

  /**
   * validator is expected to become the central's gestionnaire. updateImmo lets a later import of
   * the same serial number replace its reference with the new asset number.
   */
  def compta(job: Int, file: String, validator: Option[Int], updateImmo: Boolean): Unit = run(INTEGRATION_MATERIAL_COMPTA, job,
    Json.obj("file" -> file, "nameOfFile" -> "excel-compta.xlsx", "dataIntegration" -> true, "validator" -> validator,
      "updateImmo" -> updateImmo))

  @Test def importsTheAccountingWorkbook(): Unit = {
    // count here reads the provider's id rather than a number of rows.
    val provider = count("SELECT id FROM intervenants WHERE nom = 'excel-provider'")
    // The type must exist with excel-provider as its provider before the import, so that the type
    // and supplier cells of the row match it.
    inject(classOf[CentralTypeDao]).createCentralType(CentralType(None, Some("excel-compta-central"), Some(provider), None, None, None,
      None, None, None, None, None, None, None, None, None), "excel")
    compta(9110007, accounting("EXCEL-C1", "EXCEL-IMMO-C"), Some(5), updateImmo = false)
    assertEquals(Nil, logs(9110007, "ERROR"))
    assertEquals(1, count("SELECT count(*) FROM mat_centrales WHERE idjob = 9110007 AND numserie = 'EXCEL-C1' AND gestionnaire = 5"))
    assertEquals(1, rows("mat_centrales_situations", 9110007))
    compta(9110008, accounting("EXCEL-C1", "EXCEL-IMMO-D"), Some(5), updateImmo = true)
    assertEquals(1, count("SELECT count(*) FROM mat_centrales WHERE numserie = 'EXCEL-C1' AND reference = 'EXCEL-IMMO-D'"))
    // Without a validator the RG0 error is logged, but the central is still created with no
    // gestionnaire.
    compta(9110009, accounting("EXCEL-C2", "EXCEL-IMMO-E"), None, updateImmo = false)
    assertEquals(Seq(": RG0 : Gestionnaire is unknown"), logs(9110009, "ERROR"))
    assertEquals(1, count("SELECT count(*) FROM mat_centrales WHERE idjob = 9110009 AND numserie = 'EXCEL-C2' AND gestionnaire IS NULL"))
  }
}
