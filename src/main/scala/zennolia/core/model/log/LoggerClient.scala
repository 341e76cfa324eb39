/*
 * Contract for sending error and warning records, each with its timestamp, thread name, log source
 * and class, to an external sink.
 */
package zennolia.core.model.log

trait LoggerClient {
  def logError(message: String,
               throwable: Option[Throwable],
               timestamp: Long,
               threadName: String,
               logSource: String,
               logClass: String): Unit

  def logWarning(message: String,
                 timestamp: Long, threadName: String,
                 logSource: String,
                 logClass: String): Unit
}
