/*
 * Three exception types share one shape, so callers can tell user-service, CPE and mobile user
 * failures apart by class, each with an error code, optional detail and optional cause.
 */
package zennolia.userservice.errors

import akka.event.LoggingAdapter
import zennolia.core.api.server.ErrorCodes.ErrorCodes
import zennolia.core.api.server.{APIServerException, ErrorCodes}

/**
 * Null defaults for info and cause become None through Option, and constructing one needs a
 * LoggingAdapter in implicit scope.
 */
case class UserServiceException(error: ErrorCodes = ErrorCodes.INNER_API_SERVER_ERROR, info: String = null, cause: Throwable = null)
                               (implicit logger: LoggingAdapter) extends
  APIServerException(error, Option(info), Option(cause))

case class CPEUserManagementException(error: ErrorCodes = ErrorCodes.INNER_API_SERVER_ERROR, info: String = null, cause: Throwable = null)
                                     (implicit logger: LoggingAdapter) extends
  APIServerException(error, Option(info), Option(cause))

case class MobileUserManagementException(error: ErrorCodes = ErrorCodes.INNER_API_SERVER_ERROR, info: String = null, cause: Throwable = null)
                                        (implicit logger: LoggingAdapter) extends
  APIServerException(error, Option(info), Option(cause))
