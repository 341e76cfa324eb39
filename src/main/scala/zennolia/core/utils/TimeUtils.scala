/*
 * Turns epoch-millisecond timestamps into readable day/month/year time strings with milliseconds,
 * using one formatter built from the fixed pattern.
 */
package zennolia.core.utils

import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}
import org.joda.time.DateTime

object TimeUtils {

  val TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS"

  def getTimestampFromLong(timestamp: Long): String = {
    // A Joda DateTime built from milliseconds uses the default time zone.
    val date : DateTime = new DateTime(timestamp)
    m_dateFormatGeneration print date
  }

  val m_dateFormatGeneration : DateTimeFormatter = DateTimeFormat forPattern TIME_FORMAT
}
