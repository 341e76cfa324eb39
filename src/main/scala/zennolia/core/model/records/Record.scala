/*
 * Immutable record that ties one recordID to a report, its updates, its statistics and its
 * additional information.
 */
package zennolia.core.model.records

import org.joda.time.DateTime

/**
 * lastUpdated is a Joda-Time DateTime, and case-class equality compares it along with every other
 * field.
 */
case class Record(
                   recordID: String,
                   report: Report,
                   reportUpdates: ReportsUpdates,
                   reportStatistics: ReportsStatistics,
                   reportAdditionalInformation: ReportAdditionalInformation,
                   lastUpdated: DateTime
                 )
