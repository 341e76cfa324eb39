package zennolia.core.api.server

/**
 * Error codes of the API servers; their names are the wire format of failures.
 */
object ErrorCodes extends Enumeration {
  type ErrorCodes = Value
  type ErrorCode = Value

  val INNER_API_SERVER_ERROR,
  CLIENT_ERROR,
  WRONG_CREDENTIALS,
  API_ERROR,
  UNSUPPORTED_API_VERSION,
  UNAUTHORIZED,
  ERROR_WITH_IGNORE_LOG = Value
}
