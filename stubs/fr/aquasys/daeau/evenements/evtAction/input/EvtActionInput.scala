// Stand-in for the maker's event action input: an action of an event on a station (its action and
// solution codes and the value read).
package fr.aquasys.daeau.evenements.evtAction.input

import org.joda.time.DateTime

case class EvtActionInput(idStation: Int, idEvent: Option[Int], actionCode: Option[Int], solutionCode: Option[Int], value: Option[Double],
                          comment: Option[String], jobExecutionId: Option[Long], updateLogin: Option[String],
                          updateDate: Option[DateTime])
