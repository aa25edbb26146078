// Stand-in for the maker's subscription situation DAO, on mat_abonnements_situations.
package fr.aquasys.daeau.materiel.itf.subscription

import fr.aquasys.daeau.materiel.domain.Input.SubscriptionSituationInput
import fr.aquasys.daeau.materiel.domain.model.subscription.SubscriptionSituation
import fr.aquasys.daeau.materiel.itf.base.SituationBaseDao
import javax.inject.Inject
import play.api.db.Database

class SubscriptionSituationDao @Inject()(database: Database) extends SituationBaseDao[SubscriptionSituation, SubscriptionSituationInput](
  database, "mat_abonnements_situations", "idabonnement", "idSubscription", "mat_abonnements", "id")
