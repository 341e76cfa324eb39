package zennolia.framework.model.sanity.healthcheck

import akka.AkkaException
import akka.event.LoggingAdapter
import zennolia.core.api.server.ErrorCodes.ErrorCodes

/**
  * Sanity health check exception
  *
  * @param error error code object
  * @param info extra information
  * @param cause original cause
  * @param logger LoggingAdapter
  */
case class SanityHealthCheckException(error: ErrorCodes, info: Option[String], cause: Option[Throwable])(implicit logger: LoggingAdapter)
  extends AkkaException(error.toString, cause.orNull)
