/*
 * An Akka exception that carries an error code and optional info. The code becomes the message,
 * and a missing cause is passed on as null.
 */
package zennolia.core.api.cnc

import zennolia.core.api.cnc.ErrorCodes._
import akka.AkkaException

class CNCException(error: ErrorCodes, info: Option[String] = None, cause: Option[Throwable] = None) extends AkkaException(error.toString, cause.getOrElse(null)) {
  override def clone(): CNCException = new CNCException(error, info, cause)
  override def toString() = s"error: $error. info: $info"

}
