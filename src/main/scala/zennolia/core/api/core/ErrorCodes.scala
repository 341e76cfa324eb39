package zennolia.core.api.core

/**
 * Representation of all error codes
 */
object ErrorCodes extends Enumeration {
  type ErrorCodes = Value

  /**
   * Named from the val, so toString gives "AT_LEAST_ONCE_DELIVERY_ERROR", which becomes the
   * exception message.
   */
  val AT_LEAST_ONCE_DELIVERY_ERROR: ErrorCodes.Value = Value
}
