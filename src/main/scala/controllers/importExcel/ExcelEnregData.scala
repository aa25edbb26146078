/*
 * Writes the rows parsed from an Excel import into the database, one sheet after another, all over
 * a single connection. The sheets are access notes, light events, contacts and their station
 * links, equipment types, the separate material kinds, assembled equipment and its situations,
 * phone lines, SIM cards and their movements, interventions with their actions, central channels
 * and ranges, and station temperature references. Most sections look up an existing record first
 * and insert only when none is found, counting the inserts. Rows that cannot be resolved are
 * logged to the job log with their sheet row. The order of sections matters: material comes before
 * equipment, lines before SIMs, and both before telephone movements.
 */
package controllers.importExcel

import java.sql.Connection
import javax.inject.Inject

import constants.MaterielTypeConstants
import domain.model.importExcel._
import fr.aquasys.daeau.evenements.evtAction.input.EvtActionInput
import fr.aquasys.daeau.evenements.evtAction.itf.EvtActionDao
import fr.aquasys.daeau.evenements.evtSolutions.itf.EvtSolutionsDao
import fr.aquasys.daeau.materiel.domain.Input._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralRange}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.domain.model.sim.SimSubscription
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
import fr.aquasys.daeau.piezometry.domain.PiezometerEvent
import fr.aquasys.daeau.piezometry.itf.links.AccessibilitesPiezoLinkDao
import fr.aquasys.daeau.piezometry.itf.{PiezometerDaeau, PiezometerDiagnosticDao, PiezometerEventDao}
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.contributor.model.ContributorSandre
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.station.links.contributor.{StationContributorDao, StationContributorLink}
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.daeau.station.links.tempRef.{StationTempRef, StationTempRefDao}
import fr.aquasys.daeau.station.links.work.StationWorkDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{JobLogUtil, MaterielUtils}
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.db.Database

/**
 * Holds only injected collaborators and no mutable state between calls. `database` supplies the
 * connection for the whole import. Several DAOs are handed on to an ExcelControlData instance
 * built inside the equipment section.
 */
class ExcelEnregData @Inject()(logUtil: LogUtil, JobLogUtil: JobLogUtil, piezometerDaeau: PiezometerDaeau,
                               intervenantsDao: ContributorsDao, codeSandreDao: SandreCodeDao,
                               materielTypeDao: MaterielTypeDao, matTelecomTypeDao: TelecomTypeDao,
                               simTypeDao: SimTypeDao, accessibilitesPiezoLinkDao: AccessibilitesPiezoLinkDao,
                               piezometerEventDao: PiezometerEventDao, equipmentTypeDao: EquipmentTypeDao,
                               materielEquipmentDao: MaterielEquipmentDao, equipmentSituationDao: EquipmentSituationDao,
                               networkDao: NetworkDao, telecomDao: TelecomDao, materielSimDao: MaterielSimDao,
                               simSituationDao: SimSituationDao, telecomSituationDao: TelecomSituationDao,
                               materielSensorDao: MaterielSensorDao, materielCentralDao: MaterielCentralDao,
                               materielPowerSupplyDao: MaterielPowerSupplyDao,
                               powerSupplySituationDao: PowerSupplySituationDao, centralSituationDao: CentralSituationDao,
                               sensorSituationDao: SensorSituationDao, variousSituationDao: VariousSituationDao,
                               materielVariousMaterielDao: MaterielVariousMaterielDao, stationWorkDao: StationWorkDao,
                               piezometerDiagnosticDao: PiezometerDiagnosticDao,
                               anormAccessibilitesPiezoLinkDao: AccessibilitesPiezoLinkDao,
                               stationContributorDao: StationContributorDao, subscriptionDao: SubscriptionDao,
                               simsubscriptionDao: SimSubscriptionDao,
                               subscriptionSituationDao: SubscriptionSituationDao, evtSolutionsDao: EvtSolutionsDao,
                               evtActionDao: EvtActionDao, centralChannelDao: CentralChannelDao,
                               centralRangeDao: CentralRangeDao, stationTempRefDao: StationTempRefDao,
                               telecomModeDao: TelecomModeDao, stationNetworkDao: StationNetworkDao, cityDao: CityDao,
                               centralTypeDao: CentralTypeDao, powerSupplyTypeDao: PowerSupplyTypeDao,
                               variousMaterielDao: VariousMaterielTypeDao, sensorTypeDao: SensorTypeDao,
                               centralChannelTypeDao: CentralChannelTypeDao, database: Database) {

  /**
   * Runs every section in one `withConnection` block, so the implicit `c` is shared by all DAO
   * calls that take a connection implicitly; a few receive `c` explicitly. Nothing is returned:
   * counts and problems are reported only through `JobLogUtil`. Only the MVT_TELEPHONIE section
   * catches exceptions, so a failure in any other section leaves `withConnection` and skips every
   * later section.
   */
  def enregDonnees(jobExecutionId: Long, TabAcces: Seq[Acces], TabEvt: Seq[EvtExcel], TabLexEquip: Seq[EquipmentType],
                   TabEquipToInsert: Seq[EquipmentToInsert], TabMvtEquip: Seq[MvtEquipement], TabSubscriptionExcel: Seq[SubscriptionExcel],
                   TabMvtTel: Seq[MvtTel], TabActionExcel: Seq[ActionExcel], TabEquip: Seq[Equipement], TabTelecomInput: Seq[TelecomInput],
                   TabSensorInput: Seq[SensorInput], TabCentralInput: Seq[CentralInput], TabPowerSupplyInput: Seq[PowerSupplyInput],
                   TabContacts: Seq[Contact], user: String, TabVariousMaterielInput: Seq[VariousMaterielInput],
                   TabSubscription: Seq[SubscriptionInputExcel], TabChannelVoie: Seq[CentralChannel], TabSim: Seq[SimSubscriptionExcel],
                   TabcentralRanges: Seq[CentralRange], TabStationTempRef: Seq[StationTempRef]): Unit = database.withConnection { implicit c =>

    // ACCES
    var nbacces = 0;
    // A row is counted only when its piezometer is found; its description, or an empty string when
    // absent, is written as the localisation, and the address argument is always empty.
    TabAcces.map { acc =>
      // The BSS id takes precedence over the code: bssid Some("X") gives "X", while None falls
      // back to codebss. Both values go to the lookup, so either the old or the new code can
      // match.
      val codepiez = if (acc.bssid.isDefined) acc.bssid.get else acc.codebss
      piezometerDaeau.findPiezoByBssOrNewBss(acc.codebss, codepiez) match {
        case Some(piezometer) => {
          nbacces += 1
          piezometerDaeau.updateLocalisationAndAdressWC(
            piezometer.id,
            if (acc.descAcces.isDefined) acc.descAcces.get else "",
            "",
            c
          )
        }
        // Unknown codes are logged with the sheet row and the code as read, and processing goes on
        // with the next row.
        case None => JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet ACCES" + ", at the line " + acc.rownum + "  , this code is unknow in BDD : " + acc.codebss, "ACCES")

      }
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "UPDATE " + nbacces + " acces", "ACCES")
    //EVENEMENTS
    var nbevt = 0;
    // Each row with a known piezometer inserts one light event of type "C" tagged with the job id.
    // No duplicate check is made, so importing the same sheet twice inserts the events twice.
    TabEvt.map { evt =>
      val codepiez = if (evt.bssid.isDefined) evt.bssid.get else evt.codebss
      piezometerDaeau.findPiezoByBssOrNewBss(evt.codebss, codepiez) match{
        case Some(piezometer) => {
          nbevt += 1
          // The description must be present for every matched row, since it is read with `.get`.
          piezometerEventDao.insertEventLigthWC(piezometer.id, "C", evt.dte, evt.description.get, Some(jobExecutionId), c)
        }
        case None => JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet EVENEMENTS" + ", at the line " + evt.rownum + "  , this code is unknow in BDD : " + evt.codebss, "EVENEMENTS")
      }
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbevt + " evenements", "")

    //Contact
    var nbContact = 0;
    // A contact is processed only when its name is non-blank and its postal code is under 6
    // characters. Otherwise it is logged as a missing name when the code is short enough, or as a
    // too long code. For example, "75001" (5 chars) passes and "750010" (6 chars) is rejected. The
    // postal code must be defined in every branch, as each one reads it with `.get`.
    TabContacts.map(contact => {
      if (contact.nomPrenom.isDefined && contact.nomPrenom.get.trim.length() > 0 && contact.cp.get.trim.length() < 6) {
        // The existence check matches name, email and phone together, with each single quote in
        // the name doubled, so "L'Eau" is sent as "L''Eau".
        if (!intervenantsDao.existByNomAndEmailAndTel(
          if (contact.nomPrenom.isDefined) contact.nomPrenom.get.replace("'", "''") else "", contact.email, contact.tel))
          {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "this contact " + contact.nomPrenom.get + " not exist ", "CONTACT")
            // The manager is resolved by name from `codegestionnaire` and must exist, because its
            // id is read with `.get.toInt` when the contributor is built.
            val codegestionnaire = intervenantsDao.getByNom(contact.codegestionnaire.get)
            // The new contributor is stamped with the current time, the importing user and the job
            // id, and carries the BSS code and the resolved manager id.
            val intervenant = ContributorSandre(contact.nomPrenom, contact.siret, Some(contact.codebss), Some(new DateTime()), None, None,
              Some(user), None, None, contact.colCmpAdresse, contact.adresse, None, contact.commune, None,
              contact.commentaire, None, contact.email, contact.tel, contact.portable, contact.fax, contact.portable, contact.insee,
              None, None, contact.cp, Some(codegestionnaire.get.toInt), contact.raisonSociale, contact.titre, Some(jobExecutionId), Some(user), None)

            // The second element of the returned pair is the new contact id; a value above zero is
            // taken as a successful insert.
            val resultInsertContributorContact = intervenantsDao.insertwithContact(intervenant, Some(user))

            if(resultInsertContributorContact._2 > 0){
              val idContact = resultInsertContributorContact._2
              nbContact += 1
              // The piezometer is looked up again from codebss and bssid and must exist, since its
              // id is read with `.get` for every following step.
              val idpiezo = piezometerDaeau.findPiezoByBssOrNewBss(contact.codebss, contact.bssid)
              piezometerDaeau.updateContact(idpiezo.get.id, idContact)

              //ACCESSIBILITE
              val codecondition = codeSandreDao.findByLibelle("ACCESSIBILITES.TYPE_CONDITION", contact.accessibilité.get)
              if (codecondition.isDefined) {
                JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "Update acces for piezo : " + idpiezo.get.id, "CONTACT")
                anormAccessibilitesPiezoLinkDao.setLocalisationSandre(contact.description.get, codecondition.get.code, idpiezo.get.id, contact.dtedebut, contact.dtefin, contact.ordre.get, idContact)

              }
              else {
                JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet CONTACT, at the line " + contact.rownum + "  , this code is unknow in BDD : " + contact.accessibilité.get, "CONTACT")
              }

              // The contributor type is optional: without `typ`, or with an unknown label, the
              // link carries no type. A found code is converted to Double for the link.
              val typeContact = if (contact.typ.isDefined) codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", contact.typ.get) else None

              val stationContributorLink = StationContributorLink(0, Some(idContact), contact.dtedebut, contact.dtefin, None, if (typeContact.isDefined) Some(typeContact.get.code.toDouble) else None, None)
              // The manager link always uses the type whose label is "Région", and it is attached
              // to the piezometer id.
              val typeContactGestionnaire = codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", "Région")

              val stationContributorLinkGestionnaire = StationContributorLink(idpiezo.get.id, codegestionnaire, contact.dtedebut, contact.dtefin, None, if (typeContactGestionnaire.isDefined) Some(typeContactGestionnaire.get.code.toDouble) else None, None)

              // Existing PIEZOMETRY links are kept except those for the new contact or the
              // manager, and then both new links are appended. Each of the two therefore appears
              // once in the list handed to `setContributorLinks`. Example: existing [A, M, B] with
              // contact A and manager M gives [B, A', M'].
              var nvllistContributor = stationContributorDao.getContributorLinks("PIEZOMETRY", idpiezo.get.id).flatMap { lstcont => if (lstcont.idContributor != stationContributorLinkGestionnaire.idContributor && lstcont.idContributor != stationContributorLink.idContributor) lstcont :: Nil else None }
              nvllistContributor = nvllistContributor ++ (stationContributorLink :: stationContributorLinkGestionnaire :: Nil)
              stationContributorDao.setContributorLinks("PIEZOMETRY", idpiezo.get.id, nvllistContributor)
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "this contact " + contact.nomPrenom.get + "  has be associated with piezo " + idpiezo.get.id, "CONTACT")
            }

            else{
              // A failed insert skips every station update for this row and logs the name as an
              // Option together with the row.
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "Error on insert contact and contributor" + contact.nomPrenom + " on row " + contact.rownum, "CONTACT")
            }

          }
        else{
            // For a contact that already exists, its id is fetched with the same quote-doubled
            // name, email and phone that the existence check used.
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "this contact " + contact.nomPrenom.get + " exist ", "CONTACT")
            val idContact = intervenantsDao.getByNomAndEmailAndTel(if (contact.nomPrenom.isDefined) contact.nomPrenom.get.replace("'","''") else "", contact.email, contact.tel)

            val idpiezo = piezometerDaeau.findPiezoByBssOrNewBss(contact.codebss, contact.bssid)
            piezometerDaeau.updateContact(idpiezo.get.id, idContact.get.toInt)
            val typeContact = if (contact.typ.isDefined) codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", contact.typ.get) else None

            // Only the contact link is replaced here; the manager link is not rebuilt for contacts
            // that already exist.
            val stationContributorLink = StationContributorLink(idpiezo.get.id, Some(idContact.get), contact.dtedebut, contact.dtefin, None, if (typeContact.isDefined) Some(typeContact.get.code.toDouble) else None, None)

            // Drops any earlier link for this contributor, so re-importing the same contact
            // replaces its link instead of adding a second one.
            val nvllistContributor = stationContributorDao.getContributorLinks("PIEZOMETRY", idpiezo.get.id).flatMap { lstcont => if (lstcont.idContributor != stationContributorLink.idContributor) lstcont :: Nil else None }

            val codecondition = codeSandreDao.findByLibelle("ACCESSIBILITES.TYPE_CONDITION", contact.accessibilité.get)

            if (codecondition.isDefined) {
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "Update acces for piezo : " + idpiezo.get.id, "CONTACT")
              anormAccessibilitesPiezoLinkDao.setLocalisationSandre(contact.description.get, codecondition.get.code, idpiezo.get.id, contact.dtedebut, contact.dtefin, contact.ordre.get, idContact.get.toInt)
            }
            else {
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet CONTACT, at the line " + contact.rownum + "  , this code is unknow in BDD : " + contact.accessibilité.get, "CONTACT")
            }
            // The links are written only after the accessibility step, and the list is the
            // filtered old links plus the single new contact link.
            stationContributorDao.setContributorLinks("PIEZOMETRY", idpiezo.get.id, nvllistContributor ++ (stationContributorLink :: Nil))
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "this contact " + contact.nomPrenom.get + "  has be associated with piezo " + idpiezo.get.id, "CONTACT")
          }
      }
      else if(contact.cp.get.trim.length() < 6){
        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "this contact " + contact.nomPrenom.getOrElse("") + " is null  on row " + contact.rownum, "CONTACT")
      }
      else{
        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "for this contact " + contact.nomPrenom.getOrElse("") + " , postal code " +  contact.cp.get + " is too long on row " + contact.rownum, "CONTACT")
      }
    })
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbContact + " Contacts", "CONTACT")

    //LEXIQUE equipmentType
    var nbequipType = 0
    // An equipment type is created only when no type with the same name and provider exists. The
    // name must be present, and the id and result of the creation are not used afterwards.
    TabLexEquip.map { equiTyp =>
      val fournisseur = equiTyp.provider
      equipmentTypeDao.findByName(equiTyp.name.get, fournisseur) match {
        case Some(type_equi) => None
        case None => {
          nbequipType = nbequipType + 1
          val (id, res) = equipmentTypeDao.createEquipmentTypeWC(equiTyp, user)
        }
      }
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbequipType + " Equipment Typ", "")



    //TABMATTELECOM
    var nbtelecom = 0
    // Logs how many telecom rows were read before any insert is attempted.
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "" + TabTelecomInput.length + " mat_telecom ", "")
    // Telecom rows without a serial number are passed over silently. For the others, the provider
    // id must be defined, because the lookup takes it with `.get`. A row is inserted only when no
    // telecom with that serial and provider exists.
    TabTelecomInput.map { teleco =>

      if (teleco.serialNumber.isDefined){
        val equipluvio = telecomDao.getBySerialNumber(teleco.serialNumber.get, teleco.providerId.get)

        equipluvio match {
          case Some(equi) => None
          case None => {
            nbtelecom += 1
            val (id, res) = telecomDao.createTelecomWithConnection(teleco)
          }
        }
      }

    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbtelecom + " mat_telecom ", "")

    //TABMATSENSOR
    var nbsensor = 0
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, TabSensorInput.length + " mat_sensor ", "")
    // Sensors follow the same pattern as telecom, except that the serial number is required and
    // the provider is passed as an Option.
    TabSensorInput.map { sensor =>

      val equipluvio = materielSensorDao.findBySerialNumber(sensor.serialNumber.get, sensor.providerId)

      equipluvio match {
        case Some(equi) => None
        case None => {
          nbsensor += 1
          val (id, res) = materielSensorDao.createSensorWithConnection(sensor)
        }
      }

    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbsensor + " mat_sensor ", "")

    //TABMATCENTRAL
    var ncentral = 0
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "" + TabCentralInput.length + " ", "")
    // Centrals are inserted only when their serial and provider are unknown; the serial number
    // must be present.
    TabCentralInput.map { central =>

      val equipluvio = materielCentralDao.findBySerialNumber(central.serialNumber.get, central.providerId)

      equipluvio match {
        case Some(equi) => None
        case None => {
          ncentral += 1
          val (id, res) = materielCentralDao.createCentralWithConnection(central)
        }
      }

    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + ncentral + " mat_central ", "")

    //TABMATPOWERSUPPLY
    var nPowerSupply = 0
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "" + TabPowerSupplyInput.length + " mat_batteries ", "")
    // Power supplies are deduplicated by serial number and provider like the other material kinds,
    // and the serial is required.
    TabPowerSupplyInput.map { powerSupply =>

      val equipluvio = materielPowerSupplyDao.findBySerialNumber(powerSupply.serialNumber.get, powerSupply.providerId)

      equipluvio match {
        case Some(equi) => None
        case None => {
          nPowerSupply += 1
          val (id, res) = materielPowerSupplyDao.createPowerSupplyWithConnection(powerSupply)
        }
      }

    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nPowerSupply + " mat_batteries ", "")

    //TABMatDivers
    var nbvarious = 0
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "" + TabVariousMaterielInput.length + " mat_batteries ", "")
    // Various material uses the same serial and provider check before creation; the count is
    // logged under mat_divers.
    TabVariousMaterielInput.map { matDiv =>
      val equipluvio = materielVariousMaterielDao.findBySerialNumber(matDiv.serialNumber.get, matDiv.providerId)

      equipluvio match {
        case Some(equi) => None
        case None => {
          nbvarious += 1
          val (id, res) = materielVariousMaterielDao.createVariousMaterielWithConnection(matDiv)
        }
      }
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbvarious + " mat_divers ", "")

    //TABMatEquipment
    var nbequip = 0
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "" + TabEquipToInsert.length + " Equipment ", "")
    // This helper is built once for the equipment section and supplies the lookups of integrated
    // materials. It receives this class's own DAO instances.
    val excelControlData = new ExcelControlData(logUtil, JobLogUtil, piezometerDaeau, intervenantsDao, codeSandreDao, materielTypeDao, matTelecomTypeDao,
      simTypeDao, centralTypeDao, powerSupplyTypeDao, sensorTypeDao, variousMaterielDao, centralChannelTypeDao, centralChannelDao, materielPowerSupplyDao,
      telecomDao, materielVariousMaterielDao, materielSensorDao, materielCentralDao, networkDao, stationNetworkDao, equipmentSituationDao, cityDao)
    // Equipment needs a type name that resolves together with its provider, and is skipped when
    // that serial already exists for the type. Each `...Integrated` flag must be defined, as it is
    // read with `.get`. Integrated materials are searched for by the equipment's own serial
    // number.
    TabEquipToInsert.map { equipi =>
      if (equipi.equipmentTypeName.isDefined) {
        equipmentTypeDao.findByName(equipi.equipmentTypeName.get, equipi.providerId) match {
          case Some(typeEqu) => {
            materielEquipmentDao.getBySerialNumber(equipi.serialNumber.get, typeEqu) match {
              case Some(equi) => None
              case None => {
                nbequip += 1

                val capteur = if (equipi.sensorIntegrated.get) excelControlData.checkAndFindSensor(equipi.serialNumber.get, equipi.providerId, jobExecutionId, 0, user)
                else (None)
                val alim = if (equipi.powerSupplyIntegrated.get) excelControlData.checkAndFindPowerSupply(equipi.serialNumber.get, jobExecutionId, 0, user)
                else (None)
                val centrale = if (equipi.centralIntegrated.get) excelControlData.checkAndFindCentral(equipi.serialNumber.get, equipi.providerId, jobExecutionId, 0, user)
                else (None)
                val modem = if (equipi.telecomIntegrated.get) excelControlData.checkAndFindModem(equipi.serialNumber.get, equipi.providerId, jobExecutionId, 0, user)
                else (None)
                val various = if (equipi.variousMaterielIntegrated.get) excelControlData.checkAndFindVarious(equipi.serialNumber.get, equipi.providerId, jobExecutionId, 0, user)
                else (None)

                // The network code is translated through its Sandre code; an unknown or absent
                // code leaves the network empty.
                var idnetwork : Option[Int] = None
                if(equipi.networkCode.isDefined){
                  networkDao.getBySandreCode(equipi.networkCode.get) match {
                    case Some(netwo) => idnetwork = Some(netwo.code)
                    case None => idnetwork = None
                  }
                }

                val myEquip = EquipmentInput(None, Some(typeEqu), equipi.centralIntegrated, equipi.sensorIntegrated, equipi.telecomIntegrated, equipi.powerSupplyIntegrated,
                  equipi.variousMaterielIntegrated, equipi.comment, equipi.purchaseDate, equipi.warrantyTime, equipi.manufactureDate, equipi.providerId, equipi.serialNumber,
                  equipi.administrator, equipi.updateDate, equipi.updateLogin, equipi.simIntegrated, idnetwork, equipi.reference, equipi.supplyDuration,
                  equipi.manufacturerId, equipi.jobexecutionid)

                // The new equipment id keys one detail row for each integrated material that was
                // found, each labelled with its MaterielUtils type label. A flag set without a
                // matching material adds no detail row.
                val (id, res) = materielEquipmentDao.createEquipmentWC(myEquip, Some(user), Some(new DateTime()))
                if (centrale.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.centralTypeLabel, centrale.get, equipi.jobexecutionid))
                if (capteur.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.sensorTypeLabel, capteur.get, equipi.jobexecutionid))
                if (alim.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.powerSupplyTypeLabel, alim.get, equipi.jobexecutionid))
                if (various.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.variousMaterielTypeLabel, various.get, equipi.jobexecutionid))
                if (modem.isDefined) materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.telecomTypeLabel, modem.get, equipi.jobexecutionid))

              }
            }
          }
          // Reached when the type name does not resolve for this provider; the name, serial and
          // provider are logged as Options.
          case _ => JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, " Error on getting equipment type " + equipi.equipmentTypeName + " on serial number : " + equipi.serialNumber + " , fournisserur = " + equipi.providerId, "EQUIPEMENT")
        }
      }
      else
        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, " Error on INSERT Equipment " + equipi.equipmentType + " on serial number : " + equipi.serialNumber + " , fournisserur = " + equipi.providerId, "EQUIPEMENT")
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbequip + " Equipment ", "")

    //TABMouvementEquipment
    var nbmvtequip = 0
    // Holds the id of the equipment that last received a situation, starting at 0, so that the
    // previous equipment's empty situations are filled when the equipment changes.
    var lastIdEqui = 0
    TabMvtEquip.foreach(mvtequip => {
      if(mvtequip.serialnumber.equals("D4L04702"))
        println(mvtequip)
      // The provider name is taken from the first equipment row whose type matches, ignoring case.
      // Every row checked must have `typ` defined.
      val nomfournisseur = TabEquip.find(equip => equip.typ.get.equalsIgnoreCase(mvtequip.typ))
      val fournisseur = if (nomfournisseur.isDefined) intervenantsDao.getByNom(nomfournisseur.get.provider.get) else None
      // Without a resolvable provider the type falls back to 0 for the serial number lookup. A type
      // that is not found leaves the equipment unfound.
      val typequip = if (fournisseur.isDefined) equipmentTypeDao.findByName(mvtequip.typ, if (fournisseur.isDefined) Some(fournisseur.get.toInt) else None) else Some(0)
      // `flatMap` leaves the equipment empty when the type is empty, so no situation is written
      // for such rows.
      val equi = typequip.flatMap(materielEquipmentDao.getBySerialNumber(mvtequip.serialnumber, _))

      // Code precedence is bssid first, then a non-empty codebss, else no code; an empty codebss
      // gives no piezometer.
      val codepiez = if (mvtequip.bssid.isDefined) Some(mvtequip.bssid.get) else if (mvtequip.codebss.isDefined && mvtequip.codebss.get.length > 0) Some(mvtequip.codebss.get) else None
      // The second lookup argument falls back to the chosen code itself when codebss is absent.
      val piezo = if (codepiez.isDefined && codepiez.get.length > 0) piezometerDaeau.findPiezoByBssOrNewBss(codepiez.get, if (mvtequip.codebss.isDefined) mvtequip.codebss.get else codepiez.get) else None
      // The site label is "code - name" when a name exists, otherwise the code alone, e.g. "P1 -
      // Nord" or "P1".
      val piezolib = if (piezo.isDefined) {
        if (piezo.get.name.isDefined) Some(piezo.get.code + " - " + piezo.get.name.get) else Some(piezo.get.code)
      }
      else None
      // Situation labels are resolved against MAT_SITUATIONS.CODEETAT. A row is written only when
      // both its situation and its equipment are found.
      val situation = mvtequip.situation.flatMap(materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", _))
      // This is logged for an absent situation too, in which case an empty label is shown.
      if(! situation.isDefined)
        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "Situation Equipment situation not found " + mvtequip.situation.getOrElse(""), "")

      if (situation.isDefined && equi.isDefined) {
        // The site type is always piezometer, even when no piezometer was found and the site id is
        // empty; the start date is required.
        val equipsitua = EquipmentSituationInput(if (piezo.isDefined) Some(piezo.get.id) else None, Some(SiteType.piezometer), piezolib, equi.get.equipmentId,
          situation, mvtequip.comment, Some(mvtequip.dtedebut), mvtequip.dtefin, None, None, Some(jobExecutionId.toInt), mvtequip.gestionnaire)
        equipmentSituationDao.create(equipsitua, user)
        nbmvtequip += 1

        // Example with rows for equipment 5, 5 and 7: the first row fills 0 and sets 5, the second
        // changes nothing, and the third fills 5 and sets 7.
        if (lastIdEqui != equi.get.equipmentId) {
          equipmentSituationDao.fillEmptySituation(lastIdEqui, jobExecutionId.toInt)
          lastIdEqui = equi.get.equipmentId
        }
      }

      // Runs after every row, including rows that wrote nothing, and always targets the last
      // equipment tracked.
      equipmentSituationDao.fillEmptySituation(lastIdEqui, jobExecutionId.toInt)
    })
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbmvtequip + " Situation Equipment ", "")

    //Ligne telephonie
    var nbmLigne = 0
    // Lines are keyed by number, which must be present, and an active line with that number means
    // the row is skipped. A row with a closing date is also skipped when an inactive line has that
    // number, while a row without one is created after the active check alone. Example: a closed
    // line "0600" that already exists as inactive is not inserted again.
    TabSubscription.map { ligne =>
      subscriptionDao.getByNoLigneActive(ligne.numLine.get) match {
        case Some(abo) => (abo, 0)
        case None => {
          var idnetwork : Option[Int] = None
          if(ligne.networkCode.isDefined){
            networkDao.getBySandreCode(ligne.networkCode.get) match {
              case Some(netwo) => idnetwork = Some(netwo.code)
              case None => idnetwork = None
            }
          }
          val ligneInput = SubscriptionInput(None, ligne.managerCode, idnetwork, ligne.numLine, ligne.numPath,
            ligne.operatorCode, ligne.subscriptionType, ligne.openingDate, ligne.closingDate, ligne.comment,
            ligne.jobExecutionId, ligne.updateDate, ligne.updateLogin)
          if (ligne.closingDate.isDefined) {
            subscriptionDao.getByNoLigneInActive(ligne.numLine.get) match {
              case Some(abo2) => (abo2, 0)
              case None => {
                nbmLigne += 1
                subscriptionDao.create(ligneInput)
              }
            }
          }
          else {
            nbmLigne += 1
            subscriptionDao.create(ligneInput)
          }
        }
      }
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbmLigne + " Ligne Telephonie ", "")

    //TABMATERIELSIM
    var nbSim = 0
    // SIM rows without a serial number are passed over; the serial is looked up as the IMEI. The
    // network is resolved before the lookup, even for SIMs that already exist.
    TabSim.map(sim => {
      if (sim.serialNumber.isDefined) {

        var idnetwork : Option[Int] = None
        if(sim.networkCode.isDefined){
          networkDao.getBySandreCode(sim.networkCode.get) match {
            case Some(netwo) => idnetwork = Some(netwo.code)
            case None => idnetwork = None
          }
        }

        materielSimDao.getByImei(sim.serialNumber.get) match {
          case Some(cartesim) => (cartesim, 0)
          case None => {
            nbSim += 1

            val simInput = SimInput(None, sim.serialNumber, sim.comment, sim.simType, sim.enableDate, sim.disableDate,
              sim.explanationDisable, sim.callNumber, sim.providerId, sim.updateDate, sim.updateLogin, sim.loginReferent, sim.administrator, sim.purchaseDate,
              idnetwork, sim.jobexecutionid)
            // Only a newly created SIM is linked to a line: the active line numbered `noLigne`,
            // which must be defined. Because of this the lines section has to run first, and an
            // unknown line leaves the SIM without a link.
            val (idSim, res) = materielSimDao.createSim(simInput)

            subscriptionDao.getByNoLigneActive(sim.noLigne.get) match {
              case Some(idsubscription) => {
                val simSubscription = SimSubscription(idSim, idsubscription, sim.enableDate, sim.disableDate, sim.comment, sim.jobexecutionid, sim.updateDate, sim.updateLogin, sim.administrator)
                simsubscriptionDao.create(simSubscription)
              }
              case None => None
            }
          }
        }
      }
    })
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbSim + " Carte Sim ", "")


    // Counts only the SIM situations written, not the line situations.
    var nbmmvtLigne = 0

    // Rebuilt at each step of a row, so when the outer catch fires it reports how far the failing
    // row got. The try wraps the whole loop, so the first uncaught exception stops every remaining
    // row.
    var logBrgm = ""
    try {
      TabMvtTel.map(mvtligne => {
        logBrgm = mvtligne.nodata
        // bssid takes precedence over codebss; without either, no piezometer is looked up and the
        // site fields stay empty.
        val codepiez = if (mvtligne.bssid.isDefined) mvtligne.bssid else if (mvtligne.codebss.isDefined) mvtligne.codebss else None
        logBrgm = mvtligne.nodata + " " + codepiez
        val piezo = if (codepiez.isDefined) piezometerDaeau.findPiezoByBssOrNewBss(codepiez.get, if (mvtligne.codebss.isDefined) mvtligne.codebss.get else "") else None
        val piezolib = if (piezo.isDefined) {
          if (piezo.get.name.isDefined) Some(piezo.get.code + " - " + piezo.get.name.get) else Some(piezo.get.code)
        }
        else None
        // The situation label must be present, though an unknown label simply yields None.
        val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", mvtligne.situation.get)
        logBrgm = mvtligne.nodata + " " + codepiez + " " + situation

        // `nodata` carries the line number, and only an active line is matched here.
        val idsubscription = subscriptionDao.getByNoLigneActive(mvtligne.nodata)
        if (idsubscription.isDefined) {
          logBrgm = mvtligne.nodata + " " + codepiez + " " + situation + " " + idsubscription + " define"
          val simabo = simsubscriptionDao.getSimBySubscription(idsubscription.get)
          val idSim = if (simabo.isDefined) Some(simabo.get.idSim) else None
          logBrgm = mvtligne.nodata + " " + codepiez + " " + situation + " " + idsubscription + " define " + idSim
          val formatter = DateTimeFormat.forPattern("dd/MM/yyyy")

          // A SIM situation needs an active line, a SIM linked to it and a known situation.
          if (situation.isDefined && idSim.isDefined) {
            val historique = SimSituationInput(if (piezo.isDefined) Some(piezo.get.id) else None, if (piezo.isDefined) Some(SiteType.piezometer) else None,
              piezolib, idSim.get, situation, mvtligne.commentaire, mvtligne.dtedebut, mvtligne.dtefin, None,
              None, Some(jobExecutionId.toInt), mvtligne.gestionnaire)

            // Only rows that have an active subscription, a SIM linked to it, a known situation and
            // a start date are written and counted.
            if (mvtligne.dtedebut.isDefined) {
              simSituationDao.create(historique, user)
              nbmmvtLigne += 1
            }
            else {
              JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet MVT_TELEPHONIE, Exception : date debut is null for " + mvtligne.nodata, "MVT_TELEPHONIE")
            }
          }
        }

        // A line situation needs only a known situation; the operator id resolved next appears in
        // the trace alone.
        if (situation.isDefined) {
          logBrgm = mvtligne.nodata + " " + codepiez + " " + situation + "   define"
          val byNom = intervenantsDao.getByNom(mvtligne.operateur)
          val idOperateur = byNom match {
            case Some(code) => Some(code.toInt)
            case None => None
          }

          logBrgm = mvtligne.nodata + " " + codepiez + " " + situation + "   define " + idOperateur
          if (idsubscription.isDefined) {
            // The site label here is "code/nature - name" with blanks for missing parts, e.g. "P1/
            // - Nord" when the nature is absent.
            val abosituation = SubscriptionSituationInput(if (piezo.isDefined) Some(piezo.get.id) else None, if (piezo.isDefined) Some(SiteType.piezometer) else None,
              if (piezo.isDefined) Some(piezo.get.code + "/" + piezo.get.nature.getOrElse("") + " - " + piezo.get.name.getOrElse("")) else None, idsubscription.get, situation, mvtligne.commentaire, mvtligne.dtedebut,
              mvtligne.dtefin, None, None, Some(jobExecutionId.toInt), mvtligne.gestionnaire)
            // A failure in this block is logged and the loop goes on; on success, the empty
            // situations of the SIM linked to the line are filled.
            try {
              subscriptionSituationDao.create(abosituation, user)
              val simabo = simsubscriptionDao.getSimBySubscription(idsubscription.get)
              val idSim = if (simabo.isDefined) Some(simabo.get.idSim) else None
              if (idSim.isDefined) simSituationDao.fillEmptySituation(idSim.get, jobExecutionId.toInt)
            }
            catch {
              case e: Exception => {
                JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet MVT_TELEPHONIE, Exception : " + e.getMessage, "MVT_TELEPHONIE")
              }
            }
          }
          else {
            logBrgm = mvtligne.nodata + " " + codepiez + " " + situation + "   define " + idsubscription + " not define "
            // Falls back to an inactive line with the same number. This create has no inner try,
            // so a failure here reaches the outer catch and ends the loop.
            val idsubscription2 = subscriptionDao.getByNoLigneInActive(mvtligne.nodata)

            if (idsubscription2.isDefined) {
              logBrgm = mvtligne.nodata + " " + codepiez + " " + situation + "   define " + idsubscription + " not define " + idsubscription2 + " define "

              val abosituation = SubscriptionSituationInput(if(piezo.isDefined) Some(piezo.get.id) else None, if(piezo.isDefined) Some(SiteType.piezometer) else None,
                if(piezo.isDefined) Some(piezo.get.code + "/" + piezo.get.nature.getOrElse("") + " - " + piezo.get.name.getOrElse("")) else None, idsubscription2.get, situation, mvtligne.commentaire, mvtligne.dtedebut,
                mvtligne.dtefin, None, None, Some(jobExecutionId.toInt), mvtligne.gestionnaire)

              subscriptionSituationDao.create(abosituation, user)
            }
          }
        }
      })
    }
    catch {
      case e: Exception => {
        JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet MVT_TELEPHONIE, Exception : " + e.getMessage +  " " + logBrgm, "MVT_TELEPHONIE")
      }
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbmmvtLigne + " Mvt Telephonie ", "")

    //INERVENTION
    var nbinter = 0
    // Each intervention on a known piezometer inserts one full event and then up to seven actions
    // tied to its id. The bssid takes precedence over codebss, and `cause` must be present, since
    // it is read with `.get`.
    TabActionExcel.map(interv => {
      val codepiez = if (interv.bssid.isDefined) interv.bssid.get else interv.codebss
      val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")

      val cause = codeSandreDao.findByLibelle("CAUSE_INTERVENTION", interv.cause.get)

      piezometerDaeau.findPiezoByBssOrNewBss(interv.codebss, codepiez) match {
        case Some(piezometer) => {
          val piezoevent = PiezometerEvent(piezometer.id, 0, interv.dte, interv.volt, interv.ns, interv.nc, interv.comment, interv.chgtpiles, interv.graph, interv.bankExport, interv.eventType, interv.problem,
            interv.solution, interv.eventHour, interv.razstation, interv.valeurcalee, interv.sondeTemperature, interv.centralTemperature, interv.contactCode, interv.closeDate, interv.campaignCode, None, Some(user), interv.startDate,
            interv.endDate, interv.params, interv.downloadData, interv.transmissionPowerSupplyUpdate, interv.transmissionTest, interv.calibrationUpdate, interv.sensorPowerSupplyUpdate, interv.transmissionPowerSupplyReplacementDate,
            interv.sensorVoltage, interv.sensorPowerSupplyReplacementDate, interv.replaceDesiccant, interv.replaceORings, interv.firmwareUpdate, interv.commentaireoperateur,
            interv.jobexecutionid)

          // The returned event id links every action created below to this event.
          val eventid: Int = piezometerEventDao.insertWC(piezoevent, user)
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event is insert in BDD : " + eventid, "EVENEMENTS")

          // The solution is found by its rule name and must exist; the measured voltage is stored
          // as the action value.
          if (interv.sensorVoltage.isDefined) {
            val evtsoluTPC = evtSolutionsDao.getByRègle("TENSION_PILES_CAPTEUR")
            val evtActionInput = EvtActionInput(piezometer.id, Some(eventid), None, Some(evtsoluTPC.get.codesolution), interv.sensorVoltage, None,
              Some(jobExecutionId), Some(user), None)
            evtActionDao.createWC(evtActionInput)
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no sensor voltage defined : " + eventid, "EVENEMENTS")
          }

          // Mirrors the sensor voltage step, using the teletransmission rule and the telecom
          // voltage.
          if (interv.telecomVoltage.isDefined) {
            val evtsoluMTT = evtSolutionsDao.getByRègle("MESURE_TENSION_TELETRANSMISSION")
            val evtActionInput = EvtActionInput(piezometer.id, Some(eventid), None, Some(evtsoluMTT.get.codesolution), interv.telecomVoltage, None,
              Some(jobExecutionId), Some(user), None)
            evtActionDao.createWC(evtActionInput)
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no telecom voltage defined : " + eventid, "EVENEMENTS")
          }

          // An absent flag counts as false and only logs a warning.
          if (interv.telecomPowerSupplyUpdate.getOrElse(false)) {
            val evtsoluRPT = evtSolutionsDao.getByRègle("REMPLACEMENT_PILES_TELETRANSMISSION")
            val evtActionInput = EvtActionInput(piezometer.id, Some(eventid), None, Some(evtsoluRPT.get.codesolution), None, None,
              Some(jobExecutionId), Some(user), None)
            evtActionDao.createWC(evtActionInput, Some(user))
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no update power supply telecom : " + eventid, "EVENEMENTS")
          }

          // A given depth updates the station work depth directly, with no action created.
          if (interv.profondeur.isDefined) {
            stationWorkDao.updateProfondeur(piezometer.id, interv.profondeur.get)
          }

          // Any defined value, false included, creates the action with fixed codes.
          if (interv.transmissionTest.isDefined) {
            val action = EvtActionInput(piezometer.id, Some(eventid), Some(18), Some(13), None, None, Some(jobExecutionId.toInt), Some(user), None)
            evtActionDao.createWC(action)
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no transmission test : " + eventid, "EVENEMENTS")
          }

          // The same flag also drives the next block, so a true value creates two actions and a
          // false or absent one logs two warnings.
          if (interv.sensorPowerSupplyUpdate.getOrElse(false)) {
            val evtsoluRPC = evtSolutionsDao.getByRègle("REMPLACEMENT_PILES_CAPTEUR")
            val action = EvtActionInput(piezometer.id, Some(eventid), Some(1), Some(evtsoluRPC.get.codesolution), None, None, Some(jobExecutionId.toInt), Some(user), None)
            evtActionDao.createWC(action)
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no update of power supply of sensor : " + eventid, "EVENEMENTS")
          }

          if (interv.sensorPowerSupplyUpdate.getOrElse(false)) {
            val action = EvtActionInput(piezometer.id, Some(eventid), Some(1), Some(6), None, None, Some(jobExecutionId.toInt), Some(user), None)
            evtActionDao.createWC(action)
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no update of power supply of sensor 2 : " + eventid, "EVENEMENTS")
          }

          // An absent flag counts as false; true creates one action with fixed codes.
          if (interv.replaceDesiccant.getOrElse(false)) {
            val action = EvtActionInput(piezometer.id, Some(eventid), Some(2), Some(2), None, None, Some(jobExecutionId.toInt), Some(user), None)
            evtActionDao.createWC(action)
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no dessicant replacement : " + eventid, "EVENEMENTS")
          }

          // Only interventions on a known piezometer are counted.
          nbinter += 1

        }
        case None =>  JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet evenements" + ", at the line " + interv.rownum + "  , this code is unknow in BDD : " + interv.codebss, "EVENEMENTS")
      }
    })
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbinter + " interventions", "")

    var nbchannelvoie = 0
    // A channel is created only when no channel of that name exists on its central; the name is
    // required, and the job id is attached.
    TabChannelVoie.map { chavoie =>
      centralChannelDao.findByNameAndCentral(chavoie.name.get, chavoie.centralId) match {
        case Some(a) => None
        case None => {
          val channelVoie = CentralChannel(chavoie.centralId, chavoie.channelId, chavoie.name,
            chavoie.assignment, chavoie.comment, chavoie.remoteTransmission, chavoie.periodicity,
            chavoie.register, chavoie.dataType, Some(jobExecutionId))
          centralChannelDao.create(channelVoie, user)
          nbchannelvoie += 1
        }
      }
    }
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + nbchannelvoie + " Channel_voie", "")

    // Ranges are removed for every central named in the channel rows, repeatedly when a central
    // has several channels. This must come before the insert below, or the new ranges would be
    // deleted too.
    TabChannelVoie.map {charan =>
      centralRangeDao.delete(charan.centralId)
    }

    // All ranges are inserted in one call, including those of centrals that had no channel rows
    // and so had nothing removed.
    centralRangeDao.createWC(TabcentralRanges)
    JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "INSERT " + TabcentralRanges.size + " mat_centrales_range", "")

    // Each reference is set alone for the station whose id is converted to Int, with "1" as the
    // first argument, and older references are closed by the DAO call.
    TabStationTempRef.map{ ref =>
      stationTempRefDao.setTempRefsAndCloseOlderWC("1", ref.idStation.toInt, ref::Nil)}
  }
}
