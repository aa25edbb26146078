// Stand-in for the maker's job parameters: the message of a job (its execution id, its user and its
// filters, each filter a JSON string).
package fr.aquasys.daeau.job.model

import play.api.libs.json.{Json, OFormat}

case class JobParameters(jobExecutionId: Long, user: Option[String], filters: Option[Seq[String]])

object JobParameters {
  /** Reads and writes the message; the accounting import validates with it */
  implicit val writes: OFormat[JobParameters] = Json.format[JobParameters]
}
