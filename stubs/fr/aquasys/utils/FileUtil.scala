// Stand-in for the maker's file helper: the folders that the picture handlers write into.
package fr.aquasys.utils

import java.io.File

object FileUtil {
  /** Creates the folder and its parents when they do not exist */
  def createDir(path: String): Boolean = new File(path).isDirectory || new File(path).mkdirs()

  /** The folder's path, ending with a separator */
  def toPath(path: String): String = if (path.endsWith("/") || path.endsWith(File.separator)) path else path + File.separator
}
