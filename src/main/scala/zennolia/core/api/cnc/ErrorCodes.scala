/*
 * Enumeration of the error codes that CNCException carries; it defines one code.
 */
package zennolia.core.api.cnc

object ErrorCodes extends Enumeration {
  type ErrorCodes = Value
  val INNER_CNC_ERROR = Value
}
