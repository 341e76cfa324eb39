package zennolia.core.api.core

import akka.AkkaException
import zennolia.core.api.core.ErrorCodes.ErrorCodes

/**
 * Core exception
 * @param error error type
 * @param info other info
 * @param cause root exception
 */
class CoreException(
                     error: ErrorCodes,
                     info: Option[String],
                     cause: Option[Throwable]) extends AkkaException(error.toString, cause.getOrElse(null)) {

  /**
   * Clones current exception
   * @return new instance (clone) of current exception
   */
  override def clone(): CoreException = {
    // Builds the copy from the same error, info and cause, so a subclass is cloned as a plain
    // CoreException.
    new CoreException(error, info, cause)
  }

  /**
   * @return String representation of instance
   */
  override def toString(): String = s"error: $error. info: $info"
}

/**
 * Null defaults become None through Option, so callers may omit info and cause; the message is the
 * error name.
 */
case class AtLeastOnceDeliveryException(
                                         error: ErrorCodes = ErrorCodes.AT_LEAST_ONCE_DELIVERY_ERROR,
                                         info: String = null,
                                         cause: Throwable = null
                                         ) extends CoreException(error, Option(info), Option(cause))
