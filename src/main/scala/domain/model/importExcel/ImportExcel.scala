package domain.model.importExcel

import org.joda.time.DateTime

/** The column titles of each sheet of the integration workbook, in their default order */
object Sheets {
  val acces = Seq("codebss", "bssid", "accessibilite", "descAcces")
  val contact = Seq("codebss", "bssid", "nomPrenom", "typ", "codegestionnaire", "titre", "raisonSociale", "siret", "adresse",
    "colCmpAdresse", "cp", "commune", "insee", "email", "tel", "portable", "fax", "commentaire", "accessibilite", "description",
    "ordre", "dtedebut", "dtefin")
  val evenements = Seq("codebss", "bssid", "dte", "description")
  val reseau = Seq("networkcode", "name", "mnemonic", "finality", "comment", "administratorCode")
  val pointsEau = Seq("codebss", "codePiezo", "name", "commune", "networkcode", "networkcodeNat", "datedeb", "datefin")
  /** PARAMETRAGES has fixed columns (A to G), its first row is skipped */
  val parametrages = Seq("centralSerialNumber", "channelId", "channelName", "periodicity", "startHour", "endHour", "transmissionMode")
  /** LEX-EQUIPEMENT: an equipment type, its provider and the types of the parts it holds */
  val lexEquipement = Seq("typ", "provider", "centralType", "sensorType", "powerSupplyType", "modemType", "variousType")
  val equipement = Seq("typ", "serialnumber", "noimmo", "manufacturer", "provider", "administrator", "situation", "powerSupplyType",
    "telecomtype", "modetelecom", "network", "purchaseDate", "comment")
  val mvtEquipement = Seq("typ", "serialnumber", "situation", "dtedebut", "dtefin", "bssid", "codebss", "comment", "gestionnaire")
  val ligneTelephonie = Seq("numLine", "operator", "subscriptionType", "situation", "typesim", "simSerialNumber", "callNumber",
    "openingDate", "closingDate", "network", "gestionnaire", "comment")
  val mvtTelephonie = Seq("nodata", "operateur", "situation", "bssid", "codebss", "dtedebut", "dtefin", "commentaire", "gestionnaire")
  val interventions = Seq("codebss", "bssid", "dte", "cause", "comment", "eventType", "sensorVoltage", "telecomVoltage",
    "telecomPowerSupplyUpdate", "sensorPowerSupplyUpdate", "replaceDesiccant", "transmissionTest", "profondeur")
}

/** A row of ACCES: the access of a water point */
case class Acces(rownum: Int, codebss: String, bssid: Option[String], accessibilite: String, descAcces: Option[String])

/** A row of EVENEMENTS: an event on a water point */
case class EvtExcel(rownum: Int, codebss: String, bssid: Option[String], dte: Option[DateTime], description: Option[String])

/** A row of RESEAU: a network, by its Sandre code */
case class NetworkExcel(rownum: Int, networkcode: String, name: Option[String], mnemonic: Option[String], finality: Option[String],
                        comment: Option[String], administratorCode: Option[String])

/** A row of POINTS_EAU: a water point (piezometer) and its networks */
case class PiezoExcel(rownum: Int, codebss: String, codePiezo: Option[String], name: Option[String], commune: Option[String],
                      networkcode: Option[String], networkcodeNat: Option[String], datedeb: Option[DateTime], datefin: Option[DateTime])

/** A row of CONTACT: the contact of a water point and its access */
case class Contact(rownum: Int, codebss: String, bssid: String, nomPrenom: Option[String], typ: Option[String],
                   codegestionnaire: Option[String], titre: Option[String], raisonSociale: Option[String], siret: Option[String],
                   adresse: Option[String], colCmpAdresse: Option[String], cp: Option[String], commune: Option[String],
                   insee: Option[String], email: Option[String], tel: Option[String], portable: Option[String], fax: Option[String],
                   commentaire: Option[String], accessibilité: Option[String], description: Option[String], ordre: Option[Int],
                   dtedebut: Option[DateTime], dtefin: Option[DateTime])

/** A row of EQUIPEMENT: an equipment of a type of LEX-EQUIPEMENT */
case class Equipement(rownum: Int, typ: Option[String], serialnumber: String, noimmo: String, manufacturer: Option[String],
                      provider: Option[String], administrator: Option[Int], situation: Option[String],
                      powerSupplyType: Option[String], telecomtype: Option[String], modetelecom: Option[String],
                      network: Option[String], purchaseDate: Option[DateTime], comment: Option[String])

/** An equipment to create, with the families of the parts it holds */
case class EquipmentToInsert(equipmentTypeName: Option[String], equipmentType: Option[String], providerId: Option[Int],
                             serialNumber: Option[String], centralIntegrated: Option[Boolean], sensorIntegrated: Option[Boolean],
                             telecomIntegrated: Option[Boolean], powerSupplyIntegrated: Option[Boolean],
                             variousMaterielIntegrated: Option[Boolean], simIntegrated: Option[Boolean], comment: Option[String],
                             purchaseDate: Option[DateTime], warrantyTime: Option[Int], manufactureDate: Option[DateTime],
                             administrator: Option[Int], updateDate: Option[DateTime], updateLogin: Option[String],
                             networkCode: Option[String], reference: Option[String], supplyDuration: Option[Int],
                             manufacturerId: Option[Long], jobexecutionid: Option[Int])

/** A row of MVT_EQUIPEMENT: a situation of an equipment */
case class MvtEquipement(rownum: Int, typ: String, serialnumber: String, situation: Option[String], dtedebut: DateTime,
                         dtefin: Option[DateTime], bssid: Option[String], codebss: Option[String], comment: Option[String],
                         gestionnaire: Option[Int])

/** A row of LIGNE_TELEPHONIE, as its checks read it */
case class SubscriptionExcel(rownum: Int, numLine: String, operator: String, situation: Option[String], typesim: Option[String])

/** A row of LIGNE_TELEPHONIE: the subscription (telephone line) */
case class SubscriptionInputExcel(numLine: Option[String], managerCode: Option[Int], networkCode: Option[String],
                                  numPath: Option[String], operatorCode: Option[Int], subscriptionType: Option[Int],
                                  openingDate: Option[DateTime], closingDate: Option[DateTime], comment: Option[String],
                                  jobExecutionId: Option[Int], updateDate: Option[DateTime], updateLogin: Option[String])

/** A row of LIGNE_TELEPHONIE: the SIM card that holds the line */
case class SimSubscriptionExcel(serialNumber: Option[String], comment: Option[String], simType: Option[Int],
                                enableDate: Option[DateTime], disableDate: Option[DateTime], explanationDisable: Option[String],
                                callNumber: Option[String], providerId: Option[Int], updateDate: Option[DateTime],
                                updateLogin: Option[String], loginReferent: Option[String], administrator: Option[Int],
                                purchaseDate: Option[DateTime], networkCode: Option[String], jobexecutionid: Option[Int],
                                noLigne: Option[String])

/** A row of MVT_TELEPHONIE: a situation of a line */
case class MvtTel(rownum: Int, nodata: String, operateur: String, situation: Option[String], bssid: Option[String],
                  codebss: Option[String], dtedebut: Option[DateTime], dtefin: Option[DateTime], commentaire: Option[String],
                  gestionnaire: Option[Int])

/** A row of INTERVENTIONS: an intervention on a water point, with the fields of the event it makes (None when the sheet lacks them) */
case class ActionExcel(rownum: Int, codebss: String, bssid: Option[String] = None, cause: Option[String] = None,
                       dte: Option[DateTime] = None, volt: Option[Double] = None, ns: Option[String] = None,
                       nc: Option[String] = None, comment: Option[String] = None, chgtpiles: Option[Boolean] = None,
                       graph: Option[Boolean] = None, bankExport: Option[Boolean] = None, eventType: Option[String] = None,
                       problem: Option[String] = None, solution: Option[String] = None, eventHour: Option[DateTime] = None,
                       razstation: Option[Boolean] = None, valeurcalee: Option[Double] = None,
                       sondeTemperature: Option[Double] = None, centralTemperature: Option[Double] = None,
                       contactCode: Option[Int] = None, closeDate: Option[DateTime] = None, campaignCode: Option[Int] = None,
                       startDate: Option[DateTime] = None, endDate: Option[DateTime] = None, params: Option[String] = None,
                       downloadData: Option[Boolean] = None, transmissionPowerSupplyUpdate: Option[Boolean] = None,
                       transmissionTest: Option[Boolean] = None, calibrationUpdate: Option[Boolean] = None,
                       sensorPowerSupplyUpdate: Option[Boolean] = None,
                       transmissionPowerSupplyReplacementDate: Option[DateTime] = None, sensorVoltage: Option[Double] = None,
                       sensorPowerSupplyReplacementDate: Option[DateTime] = None, replaceDesiccant: Option[Boolean] = None,
                       replaceORings: Option[Boolean] = None, firmwareUpdate: Option[Boolean] = None,
                       commentaireoperateur: Option[String] = None, jobexecutionid: Option[Int] = None,
                       telecomVoltage: Option[Double] = None, telecomPowerSupplyUpdate: Option[Boolean] = None,
                       profondeur: Option[Double] = None)
