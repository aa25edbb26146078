// Stand-in for the maker's CMS survey DAO: a contact's answer to a survey of a CMS page, on table
// cms_reponses.
package fr.aquasys.daeau.cms.itf

import anorm._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.JsValue

class CmsSurveyDao @Inject()(database: Database) {

  /** Saves the contact's answer (the first one, or over the last one), answers the rows written */
  def update(idCms: Int, idSurvey: Int, idContact: Int, answer: JsValue): Int = database.withConnection { implicit connection =>
    SQL"""INSERT INTO cms_reponses (idcms, idenquete, idcontact, reponse, datemaj)
      VALUES ($idCms, $idSurvey, $idContact, CAST(${answer.toString} AS jsonb), ${DateTime.now.toDate})
      ON CONFLICT (idcms, idenquete, idcontact) DO UPDATE SET reponse = EXCLUDED.reponse, datemaj = EXCLUDED.datemaj""".executeUpdate()
  }
}
