/*
 * Fixed constants: the zip extension, a five-second connectivity-monitor start delay,
 * thirty-minute S3 timeouts and a snapshot interval of 30.
 */
package zennolia.core.configuration

import scala.concurrent.duration.FiniteDuration
import scala.concurrent.duration._

object CoreSettingsConsts {

  val ZIP_EXTENSION: String = ".zip"

  val MODULES_CONNECTIVITY_MONITOR_START_DELAY_DURATION = FiniteDuration(5, SECONDS)

  val S3_CONNECTION_TIME_OUT = FiniteDuration(30, MINUTES)
  val S3_SOCKET_TIME_OUT = FiniteDuration(30, MINUTES)

  val DEFAULT_PERSISTANCE_ACTOR_SNAPSHOT_INTERVAL: Int = 30
}
