/*
 * Extracts a zip archive into a folder that is first emptied and recreated. Entries are read in
 * order from one stream. Each entry is written as a file or created as a directory, unless its
 * resolved path falls outside the target folder.
 */
package zennolia.core.utils

import java.io.{BufferedOutputStream, File, FileInputStream, FileOutputStream}
import java.util.zip.{ZipEntry, ZipInputStream}

import org.apache.commons.io.FileUtils

object UnzipUtility {
  val BUFFER_SIZE = 4096

  def unzip(zipped: File, unzipFolder: File): Unit = {
    val path : String = unzipFolder.getPath()
    // Deletes any earlier contents, so the target folder holds only this archive's entries.
    FileUtils.deleteDirectory(unzipFolder)
    unzipFolder.mkdir()
    // The trailing separator stops a sibling folder with the same prefix, such as "out2" next to
    // "out", from passing the check.
    val canonicalFolder = unzipFolder.getCanonicalPath + File.separator
    val fileInputStream : FileInputStream = new FileInputStream(zipped)
    val zipInputStream : ZipInputStream = new ZipInputStream(fileInputStream)
    try {
      var nextEntry : ZipEntry  = zipInputStream.getNextEntry
      while(nextEntry != null){
        // The entry path is built from the folder path as given; only the containment check uses
        // canonical paths.
        val filePath  = path + File.separator + nextEntry.getName
        // Entries resolving outside the target folder are skipped
        if (new File(filePath).getCanonicalPath.startsWith(canonicalFolder)) {
          if(!nextEntry.isDirectory) {
            extractFile(zipInputStream, filePath)
          } else {
            val folder = new File(filePath)
            folder.mkdir()
          }
        }
        // Closes the current entry before moving to the next one.
        zipInputStream.closeEntry()
        nextEntry = zipInputStream.getNextEntry
      }
    } finally zipInputStream.close()
  }

  /**
   * Copies the current entry's bytes in 4096-byte chunks. Here read returns -1 at the end of that
   * entry, not at the end of the archive.
   */
  def extractFile(zipInputStream: ZipInputStream, filePath: String) {
    val fileOutputStream = new FileOutputStream(filePath)
    val bufferedOutputStream = new BufferedOutputStream(fileOutputStream)
    try {
      val bytesIn = new Array[Byte](BUFFER_SIZE)
      var read = zipInputStream.read(bytesIn)
      while (read != -1){
        bufferedOutputStream.write(bytesIn, 0, read)
        read = zipInputStream.read(bytesIn)
      }
    } finally bufferedOutputStream.close()
  }

}
