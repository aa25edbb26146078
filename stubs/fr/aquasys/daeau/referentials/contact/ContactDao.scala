// Stand-in for the maker's contact referential DAO and its contact, on table contacts.
package fr.aquasys.daeau.referentials.contact

import anorm._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json._

case class Contact(id: Int = 0, name: Option[String] = None, phone: Option[String] = None, email: Option[String] = None)

object Contact {
  implicit val contactFormat: OFormat[Contact] = Json.using[Json.WithDefaultValues].format[Contact]
}

class ContactDao @Inject()(database: Database) {

  /** Inserts the contact, answers (rows inserted, new id) */
  def create(contact: Contact): (Int, Int) = database.withConnection { implicit connection =>
    val id = SQL"""INSERT INTO contacts (nom, telephone, email, datemaj)
      VALUES (${contact.name}, ${contact.phone}, ${contact.email}, ${DateTime.now.toDate})""".executeInsert(SqlParser.scalar[Int].single)
    (1, id)
  }

  def update(contact: Contact): Int = database.withConnection { implicit connection =>
    SQL"""UPDATE contacts SET nom = ${contact.name}, telephone = ${contact.phone}, email = ${contact.email},
      datemaj = ${DateTime.now.toDate} WHERE id = ${contact.id}""".executeUpdate()
  }
}
