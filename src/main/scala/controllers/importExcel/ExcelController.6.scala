package controllers.importExcel

import api.Model
import fr.aquasys.daeau.evenements.evtAction.itf.EvtActionDao
import fr.aquasys.daeau.evenements.evtSolutions.itf.EvtSolutionsDao
import fr.aquasys.daeau.materiel.itf._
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
import fr.aquasys.daeau.station.links.contributor.StationContributorDao
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.daeau.station.links.tempRef.StationTempRefDao
import fr.aquasys.daeau.station.links.work.StationWorkDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.JobLogUtil
import javax.inject._

import play.api.db.Database

class ExcelController @Inject() (LogUtil: LogUtil,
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
                                 database: Database)
  extends Model {

}
