/*
 * Records a report's start, operator start and end times and its status, exposing the start time
 * to Java.
 */
package zennolia.core.model.report

import java.util.Optional

import org.joda.time.DateTime

import zennolia.core.model.report.ReportStatus.{ReportStatus, NOT_HANDLED}

case class ReportStatistics(
  reportID: Long,
  startTime: Option[DateTime],
  operatorStartTime: Option[DateTime],
  endTime: Option[DateTime],
  reportStatus: ReportStatus = NOT_HANDLED
) {

  /**
   * Method to assure compatibility with Java.
   */
  def getStartTime(): Optional[DateTime] = {
    // None becomes Optional.empty; a present time is wrapped with Optional.of.
    startTime match {
      case Some(dateTimeInstance) => Optional.of(dateTimeInstance)
      case _ => Optional.empty()
    }
  }
}
