// Stand-in for the RPC client of the maker's user service: answers from the same users table,
// with error 404 for a login it does not know.
package fr.aquasys.daeau.materiel.rpc

import fr.aquasys.daeau.materiel.domain.rpc.UserInput
import javax.inject.Inject

class UserDao @Inject()(userDao: fr.aquasys.daeau.user.itf.UserDao) {
  def getUser(login: String): UserInput = userDao.get(login) match {
    case Some(user) => UserInput(Some(user.login), user.isAdmin, user.contributorCode)
    case None => UserInput(error = Some(404))
  }
}
