// Stand-in for the maker's local user DAO: reads the users table.
package fr.aquasys.daeau.user.itf

import anorm.SqlParser.{get => col}
import anorm._
import javax.inject.Inject
import play.api.db.Database

case class User(login: String, isAdmin: Option[String], contributorCode: Option[Double])

class UserDao @Inject()(database: Database) {
  private val parser = (col[String]("login") ~ col[Option[String]]("admin") ~ col[Option[Double]]("codecontributeur"))
    .map { case login ~ admin ~ contributor => User(login, admin, contributor) }

  def get(login: String): Option[User] = database.withConnection { implicit connection =>
    SQL"SELECT login, admin, codecontributeur FROM users WHERE login = $login".as(parser.singleOpt)
  }
}
