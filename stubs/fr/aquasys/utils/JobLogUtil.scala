// Stand-in for the maker's job log helper: the log lines of a job and the files it processed, on
// tables job_logs and job_fichiers.
package fr.aquasys.utils

import anorm._
import org.joda.time.DateTime
import play.api.db.Database

import java.io.File
import javax.inject.Inject

class JobLogUtil @Inject()(database: Database) {

  /** Writes a log line of the job: its state, message, value (the sheet of an import) and file name */
  def log(jobExecutionId: Long, state: String, message: String, value: String, fileName: String = ""): Unit =
    database.withConnection { implicit connection =>
      SQL"""INSERT INTO job_logs (idjob, etat, message, valeur, fichier, datemaj)
        VALUES ($jobExecutionId, $state, $message, $value, $fileName, ${DateTime.now.toDate})""".executeUpdate()
    }

  /** Records the file that the job processed */
  def setFileProcessed(file: File, jobExecutionId: Long): Unit = database.withConnection { implicit connection =>
    SQL"""INSERT INTO job_fichiers (idjob, fichier, datemaj) VALUES ($jobExecutionId, ${file.getPath}, ${DateTime.now.toDate})"""
      .executeUpdate()
  }
}
