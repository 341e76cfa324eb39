package zennolia.core.api.operator

import akka.AkkaException
import akka.event.LoggingAdapter

/**
 * Operator related exception
 *
 * @param error      Specific error code. can be enumeration.
 * @param info       Information to go with the message.
 * @param cause      underlying cause, if any
 * @param logger     prints the error information to the log
 */
class OperatorException(error: ErrorCodes.ErrorCodes,
                           info: Option[String],
                           cause: Option[Throwable])
                          (@transient implicit val logger: LoggingAdapter) extends AkkaException(error.toString, cause.getOrElse(null)) {

  /**
   * Reuses this instance's implicit logger, so an inner error logs again when cloned.
   */
  override def clone(): OperatorException = new OperatorException(error, info, cause)

  override def toString(): String = {
    // Options print wrapped, for example "error: NETWORK_ERROR. info: Some(timeout)".
    s"error: ${error}. info: ${info}"
  }

  // log the exception creation for inner operator errors
  if (error == ErrorCodes.INNER_OPERATOR_ERROR && logger != null) {
    // A null logger skips logging instead of throwing.
    logger.error(s"APIServerException Generated - $toString")
  }

}
