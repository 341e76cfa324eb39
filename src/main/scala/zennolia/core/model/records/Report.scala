/*
 * Immutable record of a single report, where every field except recordID and cncID is optional.
 */
package zennolia.core.model.records

import zennolia.core.model.report._

/**
 * Typed fields take their values from the enumeration objects in the imported report package.
 */
case class Report(
    recordID: String,
    reportID: Option[String],
    streamID: Option[String],
    eventType: Option[EventType.EventType],
    reportType: Option[ReportType.ReportType],
    userID: Option[String],
    cncID: String,
    operatorID: Option[String],
    cpeUserID: Option[String],
    stateType: Option[StateType.StateType],
    eventStateType: Option[EventStateType.EventStateType],
    resolutionType: Option[ResolutionType.ResolutionType],
    mediaFileURL: Option[String],
    reportClientType: Option[ReportClientType.ReportClientType])
