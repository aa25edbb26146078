// Stand-in for the maker's contributor referential DAO, on table intervenants (the contributor's name,
// email, phone and the whole contributor as JSON), with the cities of table communes.
package fr.aquasys.daeau.referentials.contributor.itf

import anorm._
import fr.aquasys.daeau.referentials.contact.{Contact, ContactDao}
import fr.aquasys.daeau.referentials.contributor.model.{ContributorSandre, ContributorWithLinks}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.Json

class ContributorsDao @Inject()(database: Database, contactDao: ContactDao) {

  /** The contributor of this name; more than one of that name throws */
  def getByNom(name: String): Option[Int] = database.withConnection { implicit connection =>
    SQL"SELECT id FROM intervenants WHERE nom = $name".as(SqlParser.scalar[Int].singleOpt)
  }

  def existByNom(name: String): Boolean = database.withConnection { implicit connection =>
    SQL"SELECT count(*) FROM intervenants WHERE nom = $name".as(SqlParser.scalar[Int].single) > 0
  }

  /** The contributor of this name, email and phone; callers give the name with its quotes doubled, as SQL text */
  def getByNomAndEmailAndTel(name: String, email: Option[String], phone: Option[String]): Option[Int] =
    database.withConnection { implicit connection =>
      SQL"""SELECT id FROM intervenants WHERE nom = ${name.replace("''", "'")} AND email IS NOT DISTINCT FROM $email
        AND telephone IS NOT DISTINCT FROM $phone ORDER BY id LIMIT 1""".as(SqlParser.scalar[Int].singleOpt)
    }

  def existByNomAndEmailAndTel(name: String, email: Option[String], phone: Option[String]): Boolean =
    getByNomAndEmailAndTel(name, email, phone).isDefined

  /** True when the city of this name has this postal code */
  def existMyCommune(city: String, postalCode: String): Boolean = database.withConnection { implicit connection =>
    SQL"SELECT count(*) FROM communes WHERE nom = $city AND codepostal = $postalCode".as(SqlParser.scalar[Int].single) > 0
  }

  def getWithId(id: Int): Option[ContributorWithLinks] = database.withConnection { implicit connection =>
    SQL"SELECT id, nom FROM intervenants WHERE id = $id".as((SqlParser.int("id") ~ SqlParser.get[Option[String]]("nom")).map {
      case id ~ name => ContributorWithLinks(id, name)
    }.singleOpt)
  }

  private def insert(contributor: ContributorSandre, user: String): Int = database.withConnection { implicit connection =>
    SQL"""INSERT INTO intervenants (nom, email, telephone, idjob, donnees, loginmaj, datemaj) VALUES (${contributor.name},
      ${contributor.email}, ${contributor.phoneTel}, ${contributor.jobExecutionId}, CAST(${Json.toJson(contributor).toString} AS jsonb),
      $user, ${DateTime.now.toDate})""".executeInsert(SqlParser.scalar[Int].single)
  }

  /** Inserts a contributor known by its name only, answers its id */
  def insertLigth(name: String, user: String, jobExecutionId: Option[Long]): Int =
    insert(ContributorSandre(Some(name), None, None, Some(DateTime.now), None, None, Some(user), None, None, None, None, None, None,
      None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, jobExecutionId, Some(user), None), user)

  /** Inserts the contributor and its contact, answers (contributor id, contact id) */
  def insertwithContact(contributor: ContributorSandre, user: Option[String]): (Int, Int) = {
    val id = insert(contributor, user.getOrElse(""))
    (id, contactDao.create(Contact(name = contributor.name, phone = contributor.phoneTel, email = contributor.email))._2)
  }
}
