/*
 * Enumerates the three error codes that OperatorException instances carry.
 */
package zennolia.core.api.operator

object ErrorCodes extends Enumeration {
  type ErrorCodes = Value

  val INNER_OPERATOR_ERROR,
  WRONG_CREDENTIALS,
  NETWORK_ERROR = Value
}
