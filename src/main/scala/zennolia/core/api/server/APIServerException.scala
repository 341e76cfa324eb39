/*
 * Exception for API server failures that carries an error code, optional extra text and an
 * optional cause.
 */
package zennolia.core.api.server

import akka.AkkaException
import akka.event.LoggingAdapter
import zennolia.core.api.server.ErrorCodes._

class APIServerException(error: ErrorCodes, info: Option[String], cause: Option[Throwable])(implicit @transient val logger: LoggingAdapter)
  extends AkkaException(error.toString, cause.getOrElse(null)) {

  // Logging happens in the constructor, so each instance built with this code is logged, clones
  // included; a null logger skips it.
  if (error == ErrorCodes.INNER_API_SERVER_ERROR && logger != null)
    logger.error(this, s"APIServerException Generated - ${toString}")

  override def clone(): APIServerException = new APIServerException(error, info, cause)

  override def toString(): String = getClass.getName + "(" + error + "," + info + "," + cause + ")"

  def getError: ErrorCodes = error
}
