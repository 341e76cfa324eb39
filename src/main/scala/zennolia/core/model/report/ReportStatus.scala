package zennolia.core.model.report

/**
 * The status of a report defines its state. This enum merges CallStates, ReportStates and ProtocolStates.
 */
object ReportStatus extends Enumeration {
  type ReportStatus = Value
  /**
   * Each name gets an id in declaration order, so reordering or inserting values changes ids.
   */
  val
  // Default
  NOT_HANDLED,
  // Pool
  PULLED,
  // Call
  DISCARDED,
  ACKNOWLEDGED,
  // Report
  DISPATCHED,
  TIMED_OUT,
  // Protocol
  NO_VIDEO,
  LOW_QUALITY_VIDEO,
  MEDIUM_QUALITY_VIDEO,
  HIGH_QUALITY_VIDEO,
  STOPPED_BY_USER,
  HANG_UP_PHONE,
  ERROR = Value
}
