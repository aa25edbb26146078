// Stand-in for the maker's user answer of the user service: a user, or an error code.
package fr.aquasys.daeau.materiel.domain.rpc

case class UserInput(login: Option[String] = None, isAdmin: Option[String] = None,
                     contributorCode: Option[Double] = None, error: Option[Int] = None)
