/*
 * Holds one report as an immutable record whose fields are mostly optional, with helpers that read
 * it or derive values from it. The ID getter assumes the id is present, the state getter wraps the
 * optional state in a Java Optional, and the media URL helper builds a link from its arguments
 * rather than from the record's own fields.
 */
package zennolia.core.model.report

import java.util.Optional

import zennolia.core.model.report.EventType.EventType
import zennolia.core.model.report.ReportClientType.ReportClientType
import zennolia.core.model.report.ReportType.ReportType

case class Report(id: Option[Long] = None,
                  streamID: Option[String] = None,
                  latitude: Option[Double],
                  longitude: Option[Double],
                  address: Option[String] = None,
                  eventType: Option[EventType] = None,
                  reportType: Option[ReportType] = None,
                  videoQuality: Option[Float] = None,
                  userID: Option[Int],
                  cncID: Option[String],
                  operatorID: Option[String] = None,
                  description: Option[String] = None,
                  reportState: Option[ReportState] = None,
                  mediaFileURL: Option[String] = None,
                  reportClientType: Option[ReportClientType],
                  recordID: Option[String] = None) {

  /**
   * Throws NoSuchElementException when id is None, so call it only on reports that carry an id.
   */
  def getID() = id.get

  /**
   * Empty both when reportState is None and when its first field is None.
   */
  def getStateTypeEnum(): Optional[StateTypeEnum] = reportState match {
    case Some(ReportState(Some(stateTypeInstance), _, _)) => Optional.of(StateType.toJava(stateTypeInstance))
    case _ => Optional.empty()
  }

  /**
    * Generates a stream ID from a report ID
    */
  def getStreamIDFromReportID(reportID: Long): String = f"$reportID%016X"

  def getMediaFileURL(streamID: String, mediaFileHost: Option[String], mediaFilePrefix: String, mediaFileExtension: String): Option[String] = {
    // Yields None without a host; host "h", prefix "p/", streamID "S", extension ".mp4" give
    // "h/p/S.mp4", with no separator added between prefix and ID.
    for (host <- mediaFileHost) yield s"$host/$mediaFilePrefix$streamID$mediaFileExtension"
  }

}
