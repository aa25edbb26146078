// Stand-in for the maker's power supply situation DAO, on mat_batteries_situations.
package fr.aquasys.daeau.materiel.itf.powerSupply

import anorm._
import fr.aquasys.daeau.materiel.domain.Input.PowerSupplySituationInput
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class PowerSupplySituationDao @Inject()(database: Database) extends SituationBaseDao[PowerSupplySituation, PowerSupplySituationInput](
  database, "mat_batteries_situations", "idbatterie", "idPowerSupply", "mat_alimentations", "idalimentation") {

  def getPowerSupplySituations(idPowerSupply: Int): Seq[PowerSupplySituation] = getSituations(idPowerSupply)

  def getPowerSupplySituation(id: Int): Option[PowerSupplySituation] = getSituation(id)

  def getLastPowerSupplySituation(siteType: Int, siteCode: Int): Seq[PowerSupplySituation] = getLastSituation(siteType, siteCode)

  def getLastPowerSupplySituation(idPowerSupply: Int): Option[PowerSupplySituation] = getLastSituation(idPowerSupply)

  def getAllMaintenancePowerSupply: Seq[PowerSupplySituation] = getAllMaintenance

  /** The power supplies whose life time (in months, from the start of their last situation) is over */
  def getPowerSupplyToReplace: Seq[PowerSupplySituation] = database.withConnection { implicit connection =>
    SQL(s"SELECT s.id, s.donnees FROM ($lastSituations) s JOIN mat_alimentations m ON m.idalimentation = s.idbatterie " +
      "WHERE s.datedebut + make_interval(months => (m.donnees->>'lifeTime')::int) <= now() ORDER BY s.id").as(parser.*)
  }
}
