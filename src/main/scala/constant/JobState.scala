package constant

/** The states of the job log lines */
object JobState {
  val INFO = "INFO"
  val ERROR = "ERROR"
  val START_DATA = "START_DATA"
  val END_DATA = "END_DATA"
}
