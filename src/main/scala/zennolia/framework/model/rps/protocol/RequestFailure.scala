/*
 * Holds a failure's status flag, cause text and optional extra information.
 */
package zennolia.framework.model.rps.protocol

case class RequestFailure(status: Boolean, cause: String, info: Option[String] = None)
