package zennolia.core.model.report.volatileReport

/**
  * Volatile reports strategy
  */
object VolatileReportStrategy extends Enumeration {
  type VolatileReportStrategy = Value
  /**
    * No volatile reports
    */
  val OFF,
  /**
    * User should manually decide about generating volatile report
    */
  MANUAL,
  /**
    * Automatically generate volatile report
    */
  AUTO = Value
}
