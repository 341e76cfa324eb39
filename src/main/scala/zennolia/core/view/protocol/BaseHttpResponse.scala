/*
 * Immutable value pairing a Boolean status with an optional cause string, compared by field
 * values.
 */
package zennolia.core.view.protocol

case class BaseHttpResponse(status: Boolean, cause: Option[String])
