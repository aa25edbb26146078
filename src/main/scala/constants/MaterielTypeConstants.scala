package constants

/** The levels of the import's job log lines */
object MaterielTypeConstants {
  val INFO = "INFO"
  val WARNING = "WARNING"
  val ERROR = "ERROR"
}
