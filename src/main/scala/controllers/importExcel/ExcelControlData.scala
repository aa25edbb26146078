/*
 * Checks the rows read from the sheets of an Excel import against each other and against the
 * database, and for some sheets writes to the database along the way. Most check methods loop over
 * the parsed rows of one sheet and return a Seq of readable messages, one for each failing row, so
 * an empty Seq means the sheet passed. Matches between sheets use indexOf >= 0, a substring test,
 * not equality. The checkAndFind methods turn a name or serial number into a database id, and the
 * overloads that take a domain type create the missing record and log it. Networks, piezometers,
 * sandre codes, contributors and types are inserted as side effects, so the order of calls
 * matters: running checkNetWork first lets checkPiezoBdd find the networks the RESEAU sheet
 * creates.
 */
package controllers.importExcel

import javax.inject.Inject

import constants.MaterielTypeConstants
import domain.model.importExcel._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralChannelType, CentralRange, CentralType}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
import fr.aquasys.daeau.materiel.domain.model.sim.SimType
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.aquasys.daeau.materiel.itf.central.{CentralChannelDao, CentralChannelTypeDao, CentralTypeDao, MaterielCentralDao}
import fr.aquasys.daeau.materiel.itf.equipment.EquipmentSituationDao
import fr.aquasys.daeau.materiel.itf.powerSupply.{MaterielPowerSupplyDao, PowerSupplyTypeDao}
import fr.aquasys.daeau.materiel.itf.sensor.{MaterielSensorDao, SensorTypeDao}
import fr.aquasys.daeau.materiel.itf.sim.SimTypeDao
import fr.aquasys.daeau.materiel.itf.telecom.{TelecomDao, TelecomTypeDao}
import fr.aquasys.daeau.materiel.itf.variousMateriel.{MaterielVariousMaterielDao, VariousMaterielTypeDao}
import fr.aquasys.daeau.materiel.itf.MaterielTypeDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.contributor.model.{ContributorSandre, ContributorWithLinks}
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode
import fr.aquasys.utils.JobLogUtil
import fr.aquasys.daeau.piezometry.domain.PiezometerWithLinks
import fr.aquasys.daeau.piezometry.itf.PiezometerDaeau
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.network.domain.NetworkInput
import fr.aquasys.daeau.referentials.network.model.Network
import fr.aquasys.daeau.station.links.network.{StationNetwork, StationNetworkDao}
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime

/**
 * Holds no state of its own; every method works only through the injected DAOs. The constructor
 * parameter named JobLogUtil shadows the type's name in term position, so each JobLogUtil.log call
 * below goes to the injected instance, keyed by jobExecutionId.
 */
class ExcelControlData @Inject()(logUtil: LogUtil, JobLogUtil : JobLogUtil, piezometerDaeau: PiezometerDaeau,
                                 contributorDao: ContributorsDao, codeSandreDao: SandreCodeDao,
                                 materielTypeDao: MaterielTypeDao, matTelecomTypeDao: TelecomTypeDao,
                                 simTypeDao: SimTypeDao, centralTypeDao: CentralTypeDao,
                                 powerSupplyTypeDao: PowerSupplyTypeDao, sensorTypeDao: SensorTypeDao,
                                 variousMaterielTypeDao: VariousMaterielTypeDao, centralChannelTypeDao: CentralChannelTypeDao,
                                 centralChannelDao: CentralChannelDao, matPowerSupplyDao: MaterielPowerSupplyDao,
                                 matTelecomDao: TelecomDao, variousMaterielDao: MaterielVariousMaterielDao,
                                 materielSensorDao: MaterielSensorDao,  materielCentralDao: MaterielCentralDao,
                                 networkDao : NetworkDao, stationNetworkDao: StationNetworkDao,
                                 equipmentSituationDao: EquipmentSituationDao, cityDao: CityDao) {

  /*
   * Handle error
   */
  def handleError(e: Exception, jobExecutionId : Long): Unit = {
    // Only records the exception's message at ERROR level with an empty category. Nothing is
    // rethrown, so the caller carries on after this call.
    JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.ERROR, e.getMessage, "")
  }

  /*
   * ACCES
   */
  /**
   * Check if the code in sheet ACCES is known in the sheet POINT D'EAU
   */
  def checkAcces(TabPiezo : Seq[PiezoExcel], TabAcces : Seq[Acces]) : Seq[String] = {
    // A row passes when its code occurs anywhere inside some POINT D'EAU codebss. For example, an
    // ACCES code "0123" matches a point "01234X", because indexOf returns 0. Rows are reported in
    // sheet order, one message per unknown row.
    var results = Seq.empty[String]
    for (acc <- TabAcces) {
      if(!TabPiezo.exists(pteau => pteau.codebss.indexOf(acc.codebss) >= 0)){
        results = results ++ Seq("in the sheet Acces, at the line "+ acc.rownum+ "  , this code is unknown : "+ acc.codebss)
      }
    }
    results
  }

  /**
   * Check if the accessibilite in sheet ACCES is known in the BDD SandreCode
   */
  def checkAccesBdd(TabPiezo : Seq[PiezoExcel], TabAcces : Seq[Acces], user : String, jobExecutionId : Long) : Seq[String] = {
    // For each ACCES row whose accessibilite is not yet a label of the
    // ACCESSIBILITES.TYPE_CONDITION sandre list, this creates that label in the database and also
    // reports the row. A row whose label already exists gives no message and causes no write.
    var results = Seq.empty[String]
    for (acc <- TabAcces) {
      if(!codeSandreDao.exist("ACCESSIBILITES.TYPE_CONDITION", acc.accessibilite)){
        // Built from the row's label with code 0, the current time, the importing user and the job
        // id. Which column each of these fills is decided by the SandreCode constructor.
        val sandre = SandreCode("ACCESSIBILITES.TYPE_CONDITION", 0, acc.accessibilite, None, Some(new DateTime()), None, Some(user),
          None, None, None, None, Some(jobExecutionId), Some(user), None)
        val numInsertCodeSandre = codeSandreDao.createSandreCodeFromLabel(sandre, Some(user))
        // A count above 0 means the insert wrote at least one row. That case is logged at INFO,
        // and anything else is logged at ERROR.
        if(numInsertCodeSandre > 0){
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "In the sheet ACCES, " +
            "Create new sandre code ACCESSIBILITES.TYPE_CONDITION on line " + acc.rownum + " in BDD : " +
            acc.accessibilite, "ACCES")
        } else {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "In the sheet ACCES, " +
            "Error on insert new sandre code ACCESSIBILITES.TYPE_CONDITION on line " + acc.rownum + " in BDD : " +
            acc.accessibilite, "ACCES")
        }
        // The row is reported whether or not the insert worked. As a result the first run flags
        // every new label, while a later run finds the label existing and reports nothing.
        results = results ++ Seq("in the sheet ACCES, at the line "+ acc.rownum+
          "  , this 'Accessibilité is unknown in BDD : "+ acc.accessibilite)
      }
    }
    results
  }

  /*
   * EVENEMENT
   */
  /**
   * Check if the code in sheet EVENEMENT is known in the sheet POINT D'EAU
   */
  def checkEvt(TabPiezo : Seq[PiezoExcel], TabEvt : Seq[EvtExcel]) : Seq[String] = {
    // Same substring rule as checkAcces, applied to EVENEMENT rows. For example, an event code
    // "0123" is accepted when some point codebss is "0123/P1".
    var results = Seq.empty[String]
    for (evt <- TabEvt) {
      if(!TabPiezo.exists(pteau => pteau.codebss.indexOf(evt.codebss) >= 0)){
        results = results ++ Seq("in the sheet Evenements, at the line "+ evt.rownum+ "  , this code is unknown : "+ evt.codebss)
      }
    }
    results
  }

  /*
   * NETWORK
   */
  def checkNetWork(TabNetWork : Seq[NetworkExcel], user : String, jobExecutionId : Long) : Seq[String] = {
    // Upserts each RESEAU row, using its sandre network code as the key. Only failed writes add a
    // message, so an empty result means every row was updated or created.
    var results = Seq.empty[String]

    for (reso <- TabNetWork) {
      // administratorCode must be Some, because .get throws on None. The name is looked up as a
      // contributor, and when no contributor has that name the network is saved with no
      // administrator.
      val adminCode = contributorDao.getByNom(reso.administratorCode.get)
      networkDao.getBySandreCode(reso.networkcode) match {
        // If exist, update network
        case Some(net) =>
          // The update keeps the stored network's code, dce and toEdit. It takes name, mnemonic,
          // finality and comment from the sheet, sets the sandre code again and records this job.
          val network = Network(net.code, reso.name, reso.mnemonic, reso.finality, net.dce, reso.comment,
            Some(reso.networkcode), net.toEdit, adminCode.map(_.toInt), Some(jobExecutionId))
          val resultUpdateNetwork  = networkDao.update(network,  Some(user))
          resultUpdateNetwork match {
            // An update count above 0 counts as success and adds nothing. Any other count adds a
            // message and a log line at INFO level.
            case i if i > 0 =>
            case _ => results = results ++ Seq("Error on update Reseau in BDD : " + reso.networkcode)
                      JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "In the sheet RESEAU, " +
                        "Error on update new network on line " + reso.rownum + " in BDD : " +
                        reso.networkcode, "RESEAU")
          }
        // Else, create network
        case None =>
          // A new network is sent with id 0 and no dce or toEdit value. The DAO returns a tuple,
          // and a first element above 0 counts as success.
          val network = NetworkInput(0, reso.name, reso.mnemonic, reso.finality, None, reso.comment, Some(reso.networkcode),
            None, adminCode.map(_.toInt), Some(jobExecutionId))
          val resultInsertNetwork  = networkDao.create(network,  Some(user))
          resultInsertNetwork match {
            case i if i._1 > 0 =>
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "In the sheet RESEAU, " +
                "Create new network on line " + reso.rownum + " in BDD : " +
                reso.networkcode, "RESEAU")
            // A failed insert both adds a message and writes an INFO log line that quotes the row
            // number.
            case _ => results = results ++ Seq("Error on inser Reseau in BDD : " + reso.networkcode)
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "In the sheet RESEAU, " +
                "Error on insert new network on line " + reso.rownum + " in BDD : " +
                reso.networkcode, "RESEAU")
          }

      }
    }
    // Holds only the update and insert failures. Successful creations appear only in the job log.
    results
  }
  /*
   * POINT D'EAU
   */
  /**
   * Check if the reseau in sheet POINT D'EAU is known in the sheet RESEAU
   */
  def checkPiezo(TabPiezo : Seq[PiezoExcel], TabNetWork : Seq[NetworkExcel]) : Seq[String] = {
    // Rows without a networkcode are skipped. Otherwise the row's code must occur inside some
    // RESEAU code: "RES1" passes against a sheet code "RES12", while "RES12" fails against "RES1".
    var results = Seq.empty[String]
    for (pteau <- TabPiezo) {
      if(pteau.networkcode.isDefined && !TabNetWork.exists(reso => reso.networkcode.indexOf(pteau.networkcode.get) >= 0)){
        results = results ++ Seq("in the sheet POINTS_EAU, at the line "+ pteau.rownum+ "  , this code reseau "+
          " is unknown : "+ pteau.networkcode.get)
      }
    }
    results
  }

  /**
    * Check if the reseau in sheet POINT D'EAU is known in the sheet RESEAU
    */
  def checkPiezoNetWorkNat(TabPiezo : Seq[PiezoExcel], TabNetWork : Seq[NetworkExcel]) : Seq[String] = {
    var results = Seq.empty[String]
    for (pteau <- TabPiezo) {
      if(pteau.networkcodeNat.getOrElse("")!=""){
        if(pteau.networkcodeNat.isDefined && !TabNetWork.exists(reso => pteau.networkcodeNat.get.indexOf(reso.networkcode) >= 0)){
        }
      }
    }
    results
  }

  /**
   * Update the networks of the piezometers of the sheet POINT D'EAU in BDD, or create the unknown piezometers
   */
  def checkPiezoBdd(TabPiezo : Seq[PiezoExcel], TabNetWork : Seq[NetworkExcel], user : String, jobExecutionId : Long) : Seq[String] = {
    // Walks the POINT D'EAU rows. For a piezometer already in the database it replaces that
    // piezometer's links to the row's network and national network. For an unknown piezometer it
    // inserts one along with those links. Only failed inserts add a message.
    var results = Seq.empty[String]
    for (pto <- TabPiezo) {
      // Gestion du code BSS ou non
      val codepiez = if(pto.codePiezo.isDefined) pto.codePiezo.get else pto.codebss

      // On recherche le piezo
      piezometerDaeau.findPiezoByBssOrNewBss(pto.codebss, codepiez) match {
        // On ajourte les network
        case Some(piezometer) =>
          // Resolves the row's network sandre code to a database id. The result is 0 when the code
          // is absent or matches no network, and 0 is later read as "add no link".
          val idres = if(pto.networkcode.isDefined){
            networkDao.getBySandreCode(pto.networkcode.get) match {
              case Some(netwo) => netwo.code
              case _ => 0 // TODO erreur
            }
          } else {
            0 // TODO erreur
          }

          val idresNat = if(pto.networkcodeNat.isDefined){
            networkDao.getBySandreCode(pto.networkcodeNat.get) match {
              case Some(netwo) => netwo.code
              case _ => 0 // TODO erreur
            }
          } else {
            0 // TODO erreur
          }

          // Loads the station's PIEZOMETRY links and drops every link whose network is one of the
          // two resolved ids, so the lines below re-add them with the sheet's dates instead of
          // duplicating them. For example, stored links 4, 7 and 9 with idres 7 and idresNat 0
          // keep 4 and 9, then gain 7. Each stored link must carry an idNetwork, because .get
          // throws on None.
          var sn = stationNetworkDao.getNetworks("PIEZOMETRY", piezometer.id).filter(network => network.idNetwork.get != idresNat).filter(network =>
            network.idNetwork.get != idres
          )
          // The national link is appended before the regular one, and an id of 0 appends nothing.
          // When both codes resolve to the same id, two links to that network are added.
          if(idresNat > 0) sn = sn :+ StationNetwork(0, Some(idresNat), pto.datedeb, pto.datefin)
          if(idres > 0) sn = sn :+ StationNetwork(0, Some(idres), pto.datedeb, pto.datefin)
          // Sends the whole rebuilt list for the station, the kept links together with the
          // re-added ones.
          stationNetworkDao.updateNetworks("PIEZOMETRY", piezometer.id, sn)
        // Sinon on créé le piezo
        case None =>
          // An absent networkcode gives 0, as in the update branch above.
          val idres = pto.networkcode.flatMap(networkDao.getBySandreCode) match {
            case Some(netwo) => netwo.code
            case _ => 0 // TODO erreur
          }
          val idresNat = if(pto.networkcodeNat.isDefined){
            networkDao.getBySandreCode(pto.networkcodeNat.get) match {
              case Some(netwo) => netwo.code
              case _ => 0 // TODO erreur
            }
          } else {
            0 // TODO erreur
          }
          // As in the update branch, an id of 0 (code absent or unknown) adds no link.
          val StaNet = StationNetwork(0, Some(idres), pto.datedeb, pto.datefin)
          val StaNetNat = StationNetwork(0, Some(idresNat), pto.datedeb, pto.datefin)

          // A code with a slash is split. "ABC/P1" gives code "ABC" and designation "P1". Parts
          // after a second slash are dropped, a leading slash gives an empty code, and a trailing
          // one no designation.
          // jobExecutionId.toInt keeps only the low 32 bits of the Long.
          val piezometer = PiezometerWithLinks(if(codepiez.contains("/")) Some(codepiez.split('/').head) else Some(codepiez), None,
            pto.name, creationDate = Some(new DateTime()), townCode = pto.commune, jobExecutionId = Some(jobExecutionId.toInt),
            updateLogin = Some(user), updateDate = Some(new DateTime()), networks = Some(Seq(StaNet, StaNetNat).filter(_.idNetwork.get > 0)),
            designation =if(codepiez.contains("/")) codepiez.split('/').lift(1) else None)

          // The insert returns an Option of a tuple, and a first element above 0 counts as
          // success. None or a value of 0 or less adds a message that quotes codebss, even when
          // codePiezo was the code used.
          val resultInsertPiezo  = piezometerDaeau.insert(piezometer,  user)
          resultInsertPiezo match {
            case Some(res) if res._1 > 0 =>
            case _ => results = results ++ Seq("Error on insert new piezometer : " + pto.codebss)
          }
      }
    }
    // Updates of existing piezometers never add a message, so this holds insert failures only.
    results
  }

  /*
   * CENTRAL
   */
  /*
   * Find the channel type by name for its central type, or create it
   */
  def checkAndFindCentralChannelType(centralChannelType : CentralChannelType,
                                     jobExecutionId: Long, rowNumber: Int, user: String): Int = {
    // Returns the id of the channel type that has this voie name within its central type, creating
    // the type when none exists. voie must be Some, because .get throws otherwise. The second
    // value returned by create is ignored.
    centralChannelTypeDao.findByName(centralChannelType.voie.get, centralChannelType.centralType) match {
      case Some(code : Int) => code
      case _ =>
        // Création de la voie central type
        val (id, numligne) = centralChannelTypeDao.create(centralChannelType)
        JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.INFO," this 'mat_centrales_voie_types ' " + centralChannelType.voie +
          " has been add in BDD", "")
        id
    }
  }

  def checkAndFindCentralChannel(centralChannel : CentralChannel,
                                jobExecutionId: Long, rowNumber: Int, user: String): Int = {
    // Looks the channel up by its name together with channelId, and both must be Some. When no
    // channel matches, the channel is created under the importing user, the creation is logged,
    // and the new id is returned.
    centralChannelDao.findByNameAndCentral(centralChannel.name.get, centralChannel.channelId.get) match {
      case Some(code : Int) => code
      case _ =>
        // Création de la voie central
        val (id, numligne) = centralChannelDao.create(centralChannel, user)
        JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.INFO," this 'mat_centrales_voie_types ' " + centralChannel.name.get +
          " has been add in BDD", "")
        id
    }
  }

  /**
   * Always returns an id. The lookup is always made with provider 0, whatever provider the type
   * holds. On a miss it logs a WARNING, creates the type and logs an INFO line. name must be Some.
   */
  def checkAndFindTypePowerSupply3(typePowerSupply : PowerSupplyType,
                                jobExecutionId: Long, rowNumber: Int, user: String): Int = {
    powerSupplyTypeDao.findByName(typePowerSupply.name.get, 0) match {
      case Some(code) => code
      case _ => {
        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, " in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this type alimentation " +
          "is unknown in BDD : " + typePowerSupply.name.get, "EQUIPEMENT")
        val (id, numligne) = powerSupplyTypeDao.createPowerSupplyType(typePowerSupply, user)
        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, " this 'Type Alimentation' " + typePowerSupply.name.get +
          " has been add in BDD", "")
        id
      }
    }
  }

  def checkAndFindTypePowerSupply(powerSupplyType : PowerSupplyType,
                                  jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    // Goes on only when the name is Some and not blank after trim. Otherwise it returns None
    // without touching the database. The lookup uses the type's provider, or 0 when that is None.
    if(!powerSupplyType.name.isEmpty && powerSupplyType.name != null && powerSupplyType.name.get.trim != null && powerSupplyType.name.get.trim.length > 0){
      powerSupplyTypeDao.findByName(powerSupplyType.name.get, powerSupplyType.provider.getOrElse(0)) match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet LEX-EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Batterie' is unknown in BDD : "+ powerSupplyType.name, "EQUIPEMENT")
          // createPowerSupplyType returns a pair, and only its first element, the new id, is used.
          val (id, numligne) = powerSupplyTypeDao.createPowerSupplyType(powerSupplyType, user)
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.INFO," this 'Type Batterie' " + powerSupplyType.name.get +
            " has been add in BDD", "")
          Some(id)
        }
      }
    } else {
      None
    }
  }

  /**
   * A lookup-only version of the method above: it never creates anything and logs nothing. The
   * lookup uses provider 0, and a blank or unknown name both give None.
   */
  def checkAndFindTypePowerSupply(name : String,
                                  jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!name.trim.isEmpty){
      powerSupplyTypeDao.findByName(name, 0) match {
        case Some(code) => Some(code)
        case _ => None
      }
    } else {
      None
    }
  }

  /**
   * Resolves a contributor name to an id, inserting a minimal contributor when the name is
   * unknown. A blank name gives None with no database access. The new contributor carries only the
   * name, the user and the job id.
   */
  def checkContributor(name : String,
                        jobExecutionId: Long, rowNumber: Int, user: String, sheetName : String): Option[Int] = {
    if(!name.trim.isEmpty){
      try {
        contributorDao.getByNom(name) match {
          case Some(code) => Some(code.toInt)
          case _ =>
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, " In bdd insert contributor  : " +
              name, sheetName)
            Some(contributorDao.insertLigth(name, user, Some(jobExecutionId)))
        }
      } catch {
        // Any exception from the lookup or the insert is logged with its message and gives None,
        // so the caller continues.
        case e : Exception => JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "Error on find or insert contributor "+ name
          + " : " + e.getMessage, "")
          None
      }
    } else {
      None
    }
  }

  /**
   * Lookup only, with the provider passed as given. A blank or unknown name gives None, and
   * nothing is logged or created.
   */
  def checkAndFindTypeSensor(name : String, provider : Option[Int],
                            jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!name.trim.isEmpty){
      sensorTypeDao.findByName(name, provider) match {
        case Some(code) => Some(code)
        case _ => None
      }
    } else {
      None
    }
  }

  /**
   * Finds a sensor by serial number, filtered by the given provider. A blank serial or no match
   * gives None, with no log and no insert.
   */
  def checkAndFindSensor(num : String, provider : Option[Int],
                         jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!num.trim.isEmpty){
      materielSensorDao.findBySerialNumber(num, provider) match {
        case Some(code) => Some(code)
        case _ => None
      }
    } else {
      None
    }
  }

  /**
   * Returns one of three results: 0 for a blank name, -1 for a name missing from the
   * MAT_TELECOM.TYPE list (logged at ERROR), or the found id. A negative value is what checkParam
   * and checkLexEquip report as unknown.
   */
  def checkAndFindTypeAbonnement(tt : String, jobExecutionId: Long, rowNumber: Int): Int = {
    if(!tt.trim.isEmpty){
      materielTypeDao.getId("MAT_TELECOM.TYPE", tt) match {
        case Some(code) => code
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.ERROR,"in the sheet LEX-EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Mode Télétransmission' is unknown in BDD MAT_TYPES : "+ tt, "LEX-EQUIPEMENT")
          -1
        }
      }
    } else {
      0
    }
  }

  /**
   * provider must be Some even though it is an Option, because .get throws on None. An unknown
   * serial number is logged at WARNING and gives None, and no modem is created.
   */
  def checkAndFindModem(num : String, provider : Option[Int],
                        jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!num.trim.isEmpty){
      matTelecomDao.getBySerialNumber(num, provider.get) match {
        case Some(code) => Some(code.toInt)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Modem' is unknown in BDD : "+ num, "EQUIPEMENT")
          None
        }
      }
    } else {
      None
    }
  }

  /**
   * Returns an Int rather than an Option. The result is 0 when the name is absent or blank, and
   * otherwise the found id or the id of a telecom type created here after a WARNING.
   */
  def checkAndFindModemType(tt : TelecomType,
                            jobExecutionId: Long, rowNumber: Int, user: String): Int = {

    if(!tt.name.isEmpty && tt.name != null && tt.name.get.trim != null && tt.name.get.trim.length > 0){
      matTelecomTypeDao.findByName(tt.name.get, tt.provider) match {
        case Some(code) => code
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet LEX-EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Télétransmission' is unknown in BDD : "+ tt.name.get, "LEX-EQUIPEMENT")
          val (id, numligne) = matTelecomTypeDao.createTelecomType(tt, user)
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.INFO," this 'Type Teletransmission' " + tt.name.get +
            " has been add in BDD", "LEX-EQUIPEMENT")
          id
        }
      }
    } else {
      0
    }
  }

  /**
   * Lookup only, by name and provider. It gives None for a blank name or when no telecom type
   * matches.
   */
  def checkAndFindTypeModem(name : String, provider : Option[Int], jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {
    if(!name.trim.isEmpty){
      matTelecomTypeDao.findByName(name, provider) match {
        case Some(code) => Some(code)
        case _ => None
      }
    } else {
      None
    }
  }

  /**
   * Searches by serial number with provider None. An unknown serial number is logged at WARNING
   * and gives None, and nothing is created.
   */
  def checkAndFindPowerSupply(num : String, jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!num.trim.isEmpty){
      matPowerSupplyDao.findBySerialNumber(num, None) match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Batterie' is unknown in BDD : "+ num, "EQUIPEMENT")
          None
        }
      }
    } else {
      None
    }
  }

  /**
   * Finds the various-materiel type by name and provider, or creates it after a WARNING and
   * returns the new id. An absent or blank name gives None.
   */
  def checkAndFindTypeVarious(variousMaterielType : VariousMaterielType,
                               jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!variousMaterielType.name.isEmpty && variousMaterielType.name != null &&
      variousMaterielType.name.get.trim != null && variousMaterielType.name.get.trim.length > 0){
      variousMaterielTypeDao.findByName(variousMaterielType.name.get, variousMaterielType.provider) match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet LEX-EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Batterie' is unknown in BDD : "+ variousMaterielType.name, "EQUIPEMENT")
          val (id, numligne) = variousMaterielTypeDao.createVariousMaterielType(variousMaterielType, user)
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.INFO," this 'Type Batterie' " + variousMaterielType.name +
            " has been add in BDD", "")
          Some(id)
        }
      }
    } else {
      None
    }
  }

  /**
   * Finds the item by serial number and provider. A miss is logged at WARNING and gives None, and
   * no item is created.
   */
  def checkAndFindVarious(num : String, provider : Option[Int],
                        jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!num.trim.isEmpty){
      variousMaterielDao.findBySerialNumber(num, provider) match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Various' is unknown in BDD : "+ num, "EQUIPEMENT")
          None
        }
      }
    } else {
      None
    }
  }

  /**
   * A lookup-only overload: it never creates or logs. A blank or unknown name gives None.
   */
  def checkAndFindTypeVarious(name : String, provider : Option[Int], jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {
    if(!name.trim.isEmpty){
      variousMaterielTypeDao.findByName(name, provider) match {
        case Some(code) => Some(code)
        case _ => None
      }
    } else {
      None
    }
  }

  /**
   * Finds the sensor type by name and provider, or creates it after a WARNING and returns the new
   * id. An absent or blank name gives None and makes no database call.
   */
  def checkAndFindTypeSensor(sensorType : SensorType,
                                 jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!sensorType.name.isEmpty && sensorType.name != null && sensorType.name.get.trim != null && sensorType.name.get.trim.length > 0){
      sensorTypeDao.findByName(sensorType.name.get, sensorType.provider) match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet LEX-EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Sensor' is unknown in BDD : "+ sensorType.name, "EQUIPEMENT")
          val (id, numligne) = sensorTypeDao.createSensorType(sensorType, user)
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.INFO," this 'Type Capteur' " + sensorType.name +
            " has been add in BDD", "")
          Some(id)
        }
      }
    } else {
      None
    }
  }

  /**
   * Finds the central by serial number and provider. A miss is logged at WARNING and gives None,
   * and no central is created.
   */
  def checkAndFindCentral(num : String, provider : Option[Int],
                        jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {
    if(!num.trim.isEmpty){
      materielCentralDao.findBySerialNumber(num, provider) match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Centrale' is unknown in BDD : "+ num, "EQUIPEMENT")
          None
        }
      }
    } else {
      None
    }
  }

  /**
   * A lookup-only overload for central types: a blank or unknown name gives None, with no insert.
   */
  def checkAndFindTypeCentral(name : String, provider : Option[Int], jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {
    if(!name.trim.isEmpty){
      centralTypeDao.findByName(name, provider) match {
        case Some(code) => Some(code)
        case _ => None
      }
    } else {
      None
    }
  }

  /**
   * Finds the central type by name and provider, or creates it and returns the new id. An absent
   * or blank name gives None.
   */
  def checkAndFindTypeCentral(materielType : CentralType,
                                 jobExecutionId: Long, rowNumber: Int, user: String): Option[Int] = {

    if(!materielType.name.isEmpty && materielType.name != null && materielType.name.get.trim != null && materielType.name.get.trim.length > 0){
      centralTypeDao.findByName(materielType.name.get, materielType.provider) match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.WARNING,"in the sheet LEX-EQUIPEMENT, at the line "+ rowNumber+
            "  , this 'Type Central' is unknown in BDD : "+ materielType.name, "EQUIPEMENT")
          val (id, numligne) = centralTypeDao.createCentralType(materielType, user)
          JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.INFO," this 'Type Central' " + materielType.name +
            " has been add in BDD", "")
          Some(id)
        }
      }
    } else {
      None
    }
  }

  /**
   * Check if parameters sheet are consistents
   */
  def checkParam(TabcentralRanges : Seq[CentralRange], user : String, jobExecutionId : Long) : Seq[String] = {
    // Reports each range whose modetransmission is negative, the -1 result of
    // checkAndFindTypeAbonnement. Ranges with no value or with 0 pass. The message prints the
    // Option itself.
    var results = Seq.empty[String]


    for (equip <- TabcentralRanges) {
      if(equip.modetransmission.isDefined && equip.modetransmission.get < 0){
        results = results ++ Seq("in the sheet PARAMETRAGES, " +
          " 'Type Télétransmission' is unknown in BDD for  "+ equip.modetransmission)
      }
    }
    results
  }

  /**
   * Check if lexiquwe equipment sheet are consistents
   */
  def checkLexEquip(TabLexEquip : Seq[EquipmentType], user : String, jobExecutionId : Long) : Seq[String] = {
    // Reports each lexicon entry whose telecomType is negative. An entry with no telecom type
    // passes.
    var results = Seq.empty[String]


    for (equip <- TabLexEquip) {
      if(equip.telecomType.isDefined && equip.telecomType.get < 0){
        results = results ++ Seq("in the sheet LEX-EQUIPEMENT, " +
          "this 'Type Télétransmission' is unknown in BDD : "+ equip.name)
      }
    }
    results
  }

  /*
   * EQUIPEMENT
   */

  def checkSerialNumber(TabEquip : Seq[Equipement]): Seq[String] = {
    // Each row is checked in two steps: first whether the database already uses its noimmo, then
    // whether another sheet row has the same noimmo with a different serial. For example, rows A
    // (I1, S1) and B (I1, S2) are each reported once, while two rows that repeat both I1 and S1
    // are not. typ must be Some on a reported row, because the message calls .get.
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
      // checkNoImmo returns an Option, and .get requires it to be Some. A count above 0 means the
      // immobilisation number is already taken in the database.
      if(equipmentSituationDao.checkNoImmo(equip.noimmo, equip.serialnumber, None, None).get > 0){
        results = results ++ Seq("in the sheet Equipements, at the line "+ equip.rownum+ "  , " +
          "this n° Immo is not unique : "+ equip.typ.get)
      } else {
        TabEquip.find(equip2 => equip2.noimmo == equip.noimmo && equip2.serialnumber != equip.serialnumber) match {
          case Some(equip2) =>
            results = results ++ Seq("in the sheet Equipements, at the line "+ equip.rownum+ "  , " +
              "this n° Immo is not unique : "+ equip.typ.get)
          case _ =>
        }
      }
    }
    results
  }

  /**
   * A row with a type passes when that type occurs inside some lexicon name, so "CAPT" is accepted
   * against "CAPTEUR". Every lexicon name must be Some.
   */
  def checkEquip(TabEquip : Seq[Equipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
      if(equip.typ.isDefined && !TabLexEquip.exists(lexequip => lexequip.name.get.indexOf(equip.typ.get) >= 0)){
        results = results ++ Seq("in the sheet Equipements, at the line "+ equip.rownum+
          "  , this Type de matériel is unknown : "+ equip.typ.get)
      }
    }
    results
  }

  /**
   * Only the manufacturer column is checked, against contributor names in the database. Rows with
   * no manufacturer pass, and the lexicon parameter takes no part.
   */
  def checkEquipBdd(TabEquip : Seq[Equipement],

                    TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
        if(equip.manufacturer.isDefined && !contributorDao.existByNom(equip.manufacturer.get)){
          results = results ++ Seq("in the sheet  EQUIPEMENT, at the line "+ equip.rownum+
            "  , this 'fabricant' is unknown in BDD : "+ equip.manufacturer.get)
        }
    }
    results
  }

  /**
   * Rows with a provider name unknown among the contributors are reported. Rows with no provider
   * pass.
   */
  def checkEquipFournisseur(TabEquip : Seq[Equipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
      if (equip.provider.isDefined && !contributorDao.existByNom(equip.provider.get)) {
        results = results ++ Seq("in the sheet  EQUIPEMENT, at the line " + equip.rownum +
          "  , this 'fournisseur' is unknown in BDD : " + equip.provider.get)
      }
    }
    results
  }

  /**
   * The situation must be a value of the MAT_SITUATIONS.CODEETAT list. Rows with no situation are
   * skipped.
   */
  def checkEquipSituation(TabEquip : Seq[Equipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
      if(equip.situation.isDefined){
        materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", equip.situation.get) match {
          case Some(typeid) =>
          case _ => results = results ++ Seq("in the sheet  EQUIPEMENT, at the line "+ equip.rownum+
            "  , this 'situation' is unknown in BDD : "+ equip.situation.get)
        }
      }
    }
    results
  }

  /**
   * A power supply type that is absent or blank after trim is skipped. Otherwise it must already
   * exist by name, and nothing is created here.
   */
  def checkEquipTypePowerSupply2(TabEquip : Seq[Equipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
      if(equip.powerSupplyType.isDefined && equip.powerSupplyType.get.trim.length > 0 &&
        !powerSupplyTypeDao.existByName(equip.powerSupplyType.get)){
        results = results ++ Seq("in the sheet  EQUIPEMENT, at the line "+ equip.rownum+
          "  , this 'type alimentation' is unknown in BDD : "+ equip.powerSupplyType.get)
      }
    }
    results
  }

  /**
   * The guard skips rows whose telecom type is None or an empty string. The remaining values must
   * exist in the MAT_TELECOM.TYPE list.
   */
  def checkEquipTypeTelecom2(TabEquip : Seq[Equipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
      if(equip.telecomtype.getOrElse("")!=""){
        if(equip.telecomtype.isDefined && !materielTypeDao.exist("MAT_TELECOM.TYPE", equip.telecomtype.get)){
          results = results ++ Seq("in the sheet  EQUIPEMENT, at the line "+ equip.rownum+
            "  , this 'type teletransmision' is unknow in BDD : "+ equip.telecomtype.get)
        }
      }
    }
    results
  }

  /**
   * Checks modetelecom against the MAT_ABONNEMENT.TYPE list, skipping rows where it is None or
   * empty.
   */
  def checkEquipTypeModem(TabEquip : Seq[Equipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    var results = Seq.empty[String]
    for (equip <- TabEquip) {
      if(equip.modetelecom.getOrElse("")!=""){
        if(equip.modetelecom.isDefined && ! materielTypeDao.getId("MAT_ABONNEMENT.TYPE", equip.modetelecom.get).isDefined){
          results = results ++ Seq("in the sheet  EQUIPEMENT, at the line "+ equip.rownum+
            "  , this 'type telecom' is unknown in BDD : "+ equip.modetelecom.get)
        }
      }
    }
    results
  }

  /*
   * MVT_EQUIPEMENT
   */
  /**
   * Check if type materiel exist
   */
  def checkMvtEquip(TabMvtEquip : Seq[MvtEquipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Unlike checkEquip, typ is not optional here. Each movement's type must occur inside some
    // lexicon name, and each lexicon name must be Some.
    var results = Seq.empty[String]
    for (mvtequip <- TabMvtEquip) {
      if(!TabLexEquip.exists(lexequip => lexequip.name.get.indexOf(mvtequip.typ) >= 0)){
        results = results ++ Seq("in the sheet MVT_EQUIPEMENT, at the line "+ mvtequip.rownum+
          "  , this Type de matériel is unknown : "+ mvtequip.typ)
      }
    }
    results
  }

  /**
   * Check if serialnumber is used two time for te same begin date
   */
  def checkMvtEquipDate(TabMvtEquip : Seq[MvtEquipement]) : Seq[String] = {
    // Groups movements by serial number, then by begin date, and reports each group that holds
    // more than one row. For example, serial S1 with rows dated d1, d1 and d2 gives a single
    // message for (S1, d1). Messages follow the Map's key order, not the sheet order.
    var results = Seq.empty[String]
    val equipGroup = TabMvtEquip.groupBy(x => x.serialnumber)
    for(numserie <- equipGroup.keys){
      val equipGroupDate = equipGroup(numserie).groupBy(x => x.dtedebut)
      for(dte <- equipGroupDate.keys){
        if(equipGroupDate(dte).size > 1){
          results = results ++ Seq("in the sheet MVT_EQUIPEMENT, the equipment "+ numserie+
            "  as more than one begin date : "+ dte)
        }
      }
    }
    results
  }

  def checkMvtEquipSerialNumber(TabMvtEquip : Seq[MvtEquipement], TabEquip : Seq[Equipement]) : Seq[String] = {
    // A movement passes when its serial number occurs inside some EQUIPEMENT serial. The message
    // quotes the serial number.
    var results = Seq.empty[String]
    for (mvtequip <- TabMvtEquip) {
      if(!TabEquip.exists(equip => equip.serialnumber.indexOf(mvtequip.serialnumber) >= 0)){
        results = results ++ Seq("in the sheet MVT_EQUIPEMENT, at the line "+ mvtequip.rownum+
          "  , this Type de matériel is unknown : "+ mvtequip.serialnumber)
      }
    }
    results
  }

  /**
   * Check if the situation in MVT_EQUIPEMENT is known in BDD
   */
  def checkMvtEquipSituation(TabMvtEquip : Seq[MvtEquipement]) : Seq[String] = {
    // Rows with a situation must match a value of the MAT_SITUATIONS.CODEETAT list. Rows without
    // one are skipped.
    var results = Seq.empty[String]
    for (mvtequip <- TabMvtEquip) {
      if(mvtequip.situation.isDefined){
        materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", mvtequip.situation.get) match {
          case Some(typeid) =>
          case _ => results = results ++ Seq("in the sheet  MVT_EQUIPEMENT, at the line "+ mvtequip.rownum+
            "  , this 'situation' is unknown in BDD : "+ mvtequip.situation.get)
        }
      }
    }
    results
  }


  /**
   * Check if the bss id in MVT_EQUIPEMENT exist in POINTEAU
   */
  def checkMvtEquipPiezoExcel(TabMvtEquip : Seq[MvtEquipement], TabPiezo : Seq[PiezoExcel]) : Seq[String] = {
    // Each "Sur site" movement ends in one of three ways: its bssid matches a point and adds
    // nothing, its bssid is present but unmatched, or it has no bssid. The last two each add one
    // message.
    var results = Seq.empty[String]
    for (mvtequip <- TabMvtEquip) {
      // Only rows whose situation is exactly "Sur site" are checked.
      if(mvtequip.situation.getOrElse("").equals("Sur site")){
        // A POINT D'EAU row without codePiezo is matched on its codebss. The match is by substring.
        if(mvtequip.bssid.isDefined && TabPiezo.exists(pointo => pointo.codePiezo.getOrElse(pointo.codebss).indexOf(mvtequip.bssid.get) >= 0)){

        } else if (mvtequip.bssid.isDefined){
          // Reached when a bssid is given but no POINT D'EAU row contains it.
          results = results ++ Seq("in the sheet MVT_EQUIPEMENT, at the line "+ mvtequip.rownum+
            "  , this bss_id is not in the sheet POINTS_EAU "+ mvtequip.bssid.get)
        } else {
          // A "Sur site" row with no bssid at all is reported, since it cannot be tied to a point.
          results = results ++ Seq("in the sheet MVT_EQUIPEMENT, at the line "+ mvtequip.rownum+
            "  , the bss_id is null ")
        }
      }
    }
    results
  }

  /*
   * LIGNE_TELEPHONIE
   */
  /**
   * Check if the operator of each line in LIGNE_TELEPHONIE exists in BDD
   */
  def checkSubscriptionExcelBdd(TabSubscriptionExcel : Seq[SubscriptionExcel]) : Seq[String] = {
    // operator is a plain String and is required on every row. It must exist as a contributor name
    // in the database.
    var results = Seq.empty[String]
    for (subs <- TabSubscriptionExcel) {
      if(!contributorDao.existByNom(subs.operator)){
        results = results ++ Seq("in the sheet  LIGNE_TELEPHONIE, at the line "+ subs.rownum+
          "  , this 'fournisseur' is unknown in BDD : "+ subs.operator)
      }
    }
    results
  }

  /**
   * Check if the situation in LIGNE_TELE sheet is known in the sheet LEXIQUE
   */
  def checkSubscriptionExcelSituation(TabSubscriptionExcel : Seq[SubscriptionExcel]) : Seq[String] = {
    // Rows with a situation are checked against the MAT_SITUATIONS.CODEETAT list, and rows without
    // one pass.
    var results = Seq.empty[String]
    for (subs <- TabSubscriptionExcel) {
      if(subs.situation.isDefined){
        materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", subs.situation.get) match {
          case Some(typeid) =>
          case _ => results = results ++ Seq("in the sheet  LIGNE_TELEPHONIE, at the line "+ subs.rownum+
            "  , this 'situation' is unknown in BDD : "+ subs.situation.get)
        }
      }
    }
    results
  }

  /**
   * Check if the sim type in LIGNE_TELE sheet is known in BDD, and create it if not
   */
  def checkSubscriptionExcelSim(TabSubscriptionExcel : Seq[SubscriptionExcel], user : String, jobExecutionId : Long) : Seq[String] = {
    // For each row whose SIM type is non-blank and unknown by name, this creates the SIM type and
    // reports the row in the same pass. Rows with an existing type give no message.
    var results = Seq.empty[String]
    for (subs <- TabSubscriptionExcel) {
      if(subs.typesim.isDefined && subs.typesim.get.trim.length > 0){
        if(!simTypeDao.existByName(subs.typesim.get)){
          // Insertion du type sim
          val operator : Option[Int] =  checkContributor(subs.operator, jobExecutionId, 0, user, "LIGNE_TELEPHONIE")
          val materielType = SimType(None, subs.typesim, operator , None, None,
            Some(user), None, None, None, Some(jobExecutionId))
          // The result of the insert is not checked. The row is reported whatever the DAO returns.
          simTypeDao.createSimType(materielType, user)
          results = results ++ Seq("in the sheet  LIGNE_TELEPHONIE, at the line "+ subs.rownum+
            "  , this 'type telecom' is unknown in BDD : "+ subs.typesim.get)
        }
      }
    }
    results
  }

  /*
   * MVT_TELEPHONIE
   */
  /**
   * Check if the bss id in MVT_TELEPHONIE exist in POINTEAU
   */
  def checkMvtSubscriptionExcel(TabMvtTel : Seq[MvtTel], TabPo : Seq[PiezoExcel]) : Seq[String] = {
    // Rows with no bssid, or an empty one, are skipped.
    var results = Seq.empty[String]
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(mvtSubscriptionExcel.bssid.getOrElse("")!=""){
        // The test depends on bssid, but the code compared is codebss, or bssid when codebss is
        // absent.
        if(!TabPo.exists(po => po.codebss.indexOf(mvtSubscriptionExcel.codebss.getOrElse(mvtSubscriptionExcel.bssid.get)) >= 0)){
          // The message shows the bssid and the codebss, with an empty string for the codebss when
          // it is absent.
          results = results ++ Seq("in the sheet MVT_TELEPHONIE, at the line "+ mvtSubscriptionExcel.rownum+
            "  , this bss_id is not in the sheet POINT EAU : "+ mvtSubscriptionExcel.bssid.get+" | "+mvtSubscriptionExcel.codebss.getOrElse(""))
        }
      }
    }
    results
  }

  /**
   * Check if the operator in MVT_TELEPHONIE exist in LIGNE_TELEPHONIE
   */
  def checkOperateurMvtSubscriptionExcel(TabMvtTel : Seq[MvtTel], TabSubscription : Seq[SubscriptionInputExcel]) : Seq[String] = {
    // For each movement, this scans every subscription and resolves each operator code to a
    // contributor name through the DAO, so the number of lookups is movements × subscriptions.
    // operatorCode must be Some. A movement passes when its operateur occurs inside some
    // operator's name.
    var results = Seq.empty[String]
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(!TabSubscription.exists{subs =>
        val operatorName = contributorDao.getWithId(subs.operatorCode.get) match {case Some(c: ContributorWithLinks) => c.name case _ => None}
        if (operatorName.isDefined)
          operatorName.get.indexOf(mvtSubscriptionExcel.operateur) >= 0
        else false
      }) {
        results = results ++ Seq("in the sheet MVT_TELEPHONIE, at the line "+ mvtSubscriptionExcel.rownum+
          "  , this operateur is not in the sheet LIGNE_TELEPHONIE : "+ mvtSubscriptionExcel.operateur)
      }
    }
    results
  }

  /**
   * Check if the n° data in MVT_TELEPHONIE exist in LIGNE_TELEPHONIE
   */
  def checkLigneMvtSubscriptionExcel(TabMvtTel : Seq[MvtTel], TabSubscription : Seq[SubscriptionInputExcel]) : Seq[String] = {
    // A movement passes when its nodata occurs inside the numLine of some subscription, and
    // numLine must be Some. The message ends with the subscription count.
    var results = Seq.empty[String]
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(!TabSubscription.exists(subs => subs.numLine.get.indexOf(mvtSubscriptionExcel.nodata) >= 0)) {
        results = results ++ Seq("in the sheet MVT_TELEPHONIE, at the line "+ mvtSubscriptionExcel.rownum+
          "  , this n°data is not in the sheet LIGNE_TELEPHONIE : "+ mvtSubscriptionExcel.nodata+" "+TabSubscription.size)
      }
    }
    results
  }

  /**
   * Check if the situation in MVT_TELEPHONIE sheet is known in BDD
   */
  def checkMvtSubscriptionExcelSituation(TabMvtTel : Seq[MvtTel], TabSubscriptionExcel : Seq[SubscriptionExcel]) : Seq[String] = {
    // Checks the movement's situation against the MAT_SITUATIONS.CODEETAT list. The subscription
    // parameter takes no part.
    var results = Seq.empty[String]
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(mvtSubscriptionExcel.situation.isDefined){
        materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", mvtSubscriptionExcel.situation.get) match {
          case Some(typeid) =>
          case _ => results = results ++ Seq("in the sheet  MVT_TELEPHONIE, at the line "+ mvtSubscriptionExcel.rownum+
            "  , this 'situation' is unknown in BDD : "+ mvtSubscriptionExcel.situation.get)
        }
      }
    }
    results
  }

  /**
   * Check if the piezometre exist in POINTD’EAU
   */
  def checkActionExcel(TabActionExcel : Seq[ActionExcel], TabPiezo : Seq[PiezoExcel]) : Seq[String] = {
    var results = Seq.empty[String]
    for (inter <- TabActionExcel) {
      // A row passes when either its codebss or its bssid matches. A POINT D'EAU row without
      // codePiezo is matched on its codebss.
      if(!TabPiezo.exists(pointo => pointo.codebss.indexOf(inter.codebss) >= 0 || pointo.codePiezo.getOrElse(pointo.codebss).indexOf(inter.bssid) >= 0)){
        // The message quotes codebss, even when the row also has a bssid.
        results = results ++ Seq("in the sheet INTERVENTIONS, at the line "+ inter.rownum+
          "  , this bss_id is not in the sheet POINTS_EAU : "+ inter.codebss)
      }
    }
    results
  }

  /**
   * Check if the code intervention  exist in CODE SANDRE(CAUSE_INTERVENTION)
   */
  def checkActionExcelCodeSandre(TabActionExcel : Seq[ActionExcel]) : Seq[String] = {
    // cause must be Some on every row, because .get throws otherwise. It must exist in the
    // CAUSE_INTERVENTION sandre list.
    var results = Seq.empty[String]
    for (inter <- TabActionExcel) {
      if(!codeSandreDao.exist("CAUSE_INTERVENTION", inter.cause.get)){
        results = results ++ Seq("in the sheet INTERVENTIONS, at the line "+ inter.rownum+
          "  , this 'Cause d'intervention is unknown in LEXIQUE (CAUSE_INTERVENTION) : "+ inter.cause.get)
      }
    }
    results
  }

  /**
   * Check if the piezometre exist in POINTD’EAU
   */
  def checkContact(TabPiezo : Seq[PiezoExcel], TabContacts : Seq[Contact]) : Seq[String] = {
    // A contact passes when its codebss occurs inside some POINT D'EAU codebss, using the same
    // substring rule as checkAcces.
    var results = Seq.empty[String]
    for (contact <- TabContacts) {
      if(!TabPiezo.exists(pointo => pointo.codebss.indexOf(contact.codebss) >= 0)){
        results = results ++ Seq("in the sheet CONTACT, at the line "+ contact.rownum+
          "  , this bss_id is not in the sheet POINTS_EAU : "+ contact.codebss)
      }
    }
    results
  }

  /**
   * Check if contact type exist in bdd
   */
  def checkTypeContact(TabContacts : Seq[Contact]) : Seq[String] = {
    // Looks the type up by label in the LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT list. Rows with no
    // type, or an empty one, are skipped.
    var results = Seq.empty[String]
    for (contact <- TabContacts) {
      if(contact.typ.getOrElse("")!=""){
        val typeContact = codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", contact.typ.get)
        if(!typeContact.isDefined)
          results = results ++ Seq("in the sheet CONTACT, at the line "+ contact.rownum+
            "  , this type is not in the BDD : "+ contact.typ.get)
      }
    }
    results
  }

  /**
   * Check if the code gestionnaire exist in bdd / check if titre <= 5 charactère
   */
  def checkGestionnaire(TabContacts : Seq[Contact]) : Seq[String] = {
    // Each row gets at most one message. The titre length is checked only when the gestionnaire is
    // known, so a row with both problems reports only the gestionnaire. codegestionnaire must be
    // Some, and the message prints it as an Option.
    var results = Seq.empty[String]
    for (contact <- TabContacts) {
      if(!contributorDao.existByNom(contact.codegestionnaire.get))
        results = results ++ Seq("in the sheet CONTACT, at the line "+ contact.rownum+
          "  , this gestionnaire is unknown : "+ contact.codegestionnaire)
      else if(contact.titre.isDefined && contact.titre.get.length > 5)
        results = results ++ Seq("in the sheet CONTACT, at the line "+ contact.rownum+
          "  , the 'titre' is too long "+ contact.titre.get)
    }
    results
  }

  /**
   * Check if the commune in the sheet CONTACT exist in bdd
   */
  def checkCommune(TabContacts : Seq[Contact], jobExecutionId : Int, user : String) : Seq[String] = {
    // Only rows with both a non-empty commune and a non-empty postcode are checked. A commune
    // missing from the database is only logged at WARNING, and the returned Seq stays empty.
    var results = Seq.empty[String]
    for (contact <- TabContacts) {
      if(contact.commune.getOrElse("") != "" && contact.cp.isDefined && "" != contact.cp.get) {
        if (!contributorDao.existMyCommune(contact.commune.get, contact.cp.get)) {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "on line "+contact.rownum+", City "+contact.commune.get +
            " doesn't exist on BDD on contact : "+ contact.nomPrenom, "CONTACT")

        }
      }
    }
    results
  }
  /**
   * Check if the contact  exist in bdd
   */
  def checkContactBdd(TabPiezo : Seq[PiezoExcel], TabContacts : Seq[Contact], user : String, jobExecutionId : Long) : Seq[String] = {
    // For each contact with a non-blank name that is not yet stored with the same email and phone,
    // this inserts a contributor and its contact link. The result lists only the contacts inserted
    // without error.
    var results = Seq.empty[String]
    for (contact <- TabContacts) {
      if(contact.nomPrenom.isDefined && contact.nomPrenom.get.trim.length > 0){
        // Single quotes in the name are doubled before the lookup, as SQL string literals require.
        // For example, "O'Brien" is searched as "O''Brien".
        if (!contributorDao.existByNomAndEmailAndTel(if(contact.nomPrenom.isDefined) contact.nomPrenom.get.replace("'", "''") else "", contact.email, contact.tel)) {
          // The row's gestionnaire must be Some and must exist as a contributor, because the .get
          // here and the one on the lookup result both throw on None. checkGestionnaire reports
          // rows that would fail this.
          val codegestionnaire = contributorDao.getByNom(contact.codegestionnaire.get)
          val contributor = ContributorSandre(contact.nomPrenom, contact.siret, Some(contact.codebss), Some(new DateTime()), None, None, Some(user), None, None, None, None, None,
            contact.commune, None, contact.commentaire, None, contact.email, contact.tel, contact.portable, contact.fax, contact.portable, None, None, None,
            contact.cp, Some(codegestionnaire.get.toInt), contact.raisonSociale, contact.titre, Some(jobExecutionId), Some(user), None)

          // The returned pair holds the ids of the contributor and of its link to the piezometer.
          val resultInsertContributorContact = contributorDao.insertwithContact(contributor, Some(user))
          resultInsertContributorContact match {
            // A negative id from either insert counts as a failure, and it is logged as an error.
            case (idcontact, idpiezocontact) if idpiezocontact < 0 || idcontact < 0 =>
              JobLogUtil.log(jobExecutionId ,MaterielTypeConstants.ERROR,"Error on insert contributor and contact" +
                " on BDD on line "+ contact.rownum + "on contact : "+ contact.nomPrenom, "")
            // Only a row whose inserts worked is reported as added.
            case _ => results = results ++ Seq("This contributor as been add in bdd : "+ contact.nomPrenom)
          }
        }

      }
    }
    // Holds one entry for each contributor inserted. Existing contacts and failed inserts add
    // nothing here; the failures appear only in the job log.
    results
  }
}
