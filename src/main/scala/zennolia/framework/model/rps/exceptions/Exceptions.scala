/*
 * Defines an RPS model exception carrying an error code, optional info and an optional cause, and
 * a worker subtype that defaults to the inner builder failure code. Only that code is logged, once
 * per construction, through the implicit logging adapter.
 */
package zennolia.framework.model.rps.exceptions

import akka.AkkaException
import akka.event.LoggingAdapter
import zennolia.framework.model.rps.exceptions.ErrorCodes.ErrorCodes

class RPSModelException(error: ErrorCodes, info: Option[String], cause: Option[Throwable])
                       (implicit @transient val logger: LoggingAdapter)
  extends AkkaException(error.toString, cause.getOrElse(null)) {
  override def toString = s"${getClass.getName}($error,$info,$cause)"
  // Runs during construction; a null logger skips logging instead of throwing.
  if (error == ErrorCodes.RPS_MODEL_BUILDER_INNER_EXCEPTION && logger != null) logger.error(s"RPSModelException Generated - ${this.toString}")
}

case class RPSWorkerException(error: ErrorCodes = ErrorCodes.RPS_MODEL_BUILDER_INNER_EXCEPTION,
                              info: Option[String] = None, cause: Option[Throwable] = None)
                             (implicit logger: LoggingAdapter)
  extends RPSModelException(error,info,cause)(logger)
