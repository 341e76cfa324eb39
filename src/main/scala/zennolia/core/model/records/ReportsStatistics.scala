/*
 * Bundles a record ID with its report status and optional start, operator-start and end times,
 * each held as a Joda DateTime.
 */
package zennolia.core.model.records

import org.joda.time.DateTime
import zennolia.core.model.report.ReportStatus.ReportStatus

case class ReportsStatistics(recordID: String, startTime: Option[DateTime], operatorStartTime: Option[DateTime], endTime: Option[DateTime], reportStatus: ReportStatus)
