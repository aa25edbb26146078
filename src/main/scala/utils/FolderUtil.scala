package utils

import java.io.File

object FolderUtil {

  /** The files of the directory and of its sub-directories whose name ends with one of the extensions */
  def getListOfFilesWithExtensions(directory: File, extensions: Seq[String]): Seq[File] =
    Option(directory.listFiles).toSeq.flatten.sortBy(_.getName).flatMap { file =>
      if (file.isDirectory) getListOfFilesWithExtensions(file, extensions)
      else if (extensions.exists(file.getName.endsWith)) Seq(file)
      else Seq.empty
    }

  /** The files named after the code: the code, then "_", " " or the extension */
  def getListOfFilesWithExpression(files: Seq[File], code: String): Seq[File] =
    files.filter(file => Seq("_", " ", ".").exists(separator => file.getName.startsWith(code + separator)))
}
