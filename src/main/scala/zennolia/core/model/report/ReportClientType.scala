package zennolia.core.model.report

/**
  * Differentiates between reports sent by the report app and volatile reports.
  */
object ReportClientType extends Enumeration {
  type ReportClientType = Value
  /**
   * Ids follow declaration order, REPORT_APP 0 and VOLATILE_REPORT 1, so reordering changes them.
   */
  val REPORT_APP, VOLATILE_REPORT = Value
}
