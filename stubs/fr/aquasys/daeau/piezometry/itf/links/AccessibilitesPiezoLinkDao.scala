// Stand-in for the maker's piezometer access DAO, on table piezometres_accessibilites: the ways to a
// piezometer, by order, with their Sandre access condition and the contact to call.
package fr.aquasys.daeau.piezometry.itf.links

import anorm._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AccessibilitesPiezoLinkDao @Inject()(database: Database) {

  /** Sets the access of this order of the piezometer, answers the rows written */
  def setLocalisationSandre(description: String, conditionCode: Int, idPiezometer: Int, startDate: Option[DateTime],
                            endDate: Option[DateTime], order: Int, idContact: Int): Int = database.withConnection { implicit connection =>
    SQL"""INSERT INTO piezometres_accessibilites (idpiezo, ordre, description, codecondition, datedebut, datefin, idcontact)
      VALUES ($idPiezometer, $order, $description, $conditionCode, ${startDate.map(_.toDate)}, ${endDate.map(_.toDate)}, $idContact)
      ON CONFLICT (idpiezo, ordre) DO UPDATE SET description = EXCLUDED.description, codecondition = EXCLUDED.codecondition,
      datedebut = EXCLUDED.datedebut, datefin = EXCLUDED.datefin, idcontact = EXCLUDED.idcontact""".executeUpdate()
  }
}
