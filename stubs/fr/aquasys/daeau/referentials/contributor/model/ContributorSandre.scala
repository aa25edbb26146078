// Stand-in for the maker's contributor models: a contributor (with its contact details) to create, in
// the order the import builds it, and a stored contributor.
package fr.aquasys.daeau.referentials.contributor.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class ContributorSandre(name: Option[String], siret: Option[String], sandreCode: Option[String], creationDate: Option[DateTime],
                             endDate: Option[DateTime], statusCode: Option[Int], author: Option[String], department: Option[String],
                             mnemonic: Option[String], additionalAddress: Option[String], address: Option[String],
                             addressComplement: Option[String], city: Option[String], countryCode: Option[String],
                             comment: Option[String], website: Option[String], email: Option[String], phoneTel: Option[String],
                             mobile: Option[String], fax: Option[String], cellPhone: Option[String], cityCode: Option[String],
                             domain: Option[String], structureType: Option[String], postalCode: Option[String],
                             administrator: Option[Int], socialReason: Option[String], title: Option[String],
                             jobExecutionId: Option[Long], updateLogin: Option[String], updateDate: Option[DateTime])

object ContributorSandre {
  implicit val contributorSandreFormat: OFormat[ContributorSandre] = Jsonx.formatCaseClass[ContributorSandre]
}

case class ContributorWithLinks(id: Int, name: Option[String])
