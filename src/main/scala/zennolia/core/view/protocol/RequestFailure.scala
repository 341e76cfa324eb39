/*
 * Failure value whose cause is required, unlike BaseHttpResponse; info defaults to None when
 * omitted.
 */
package zennolia.core.view.protocol

case class RequestFailure(status: Boolean, cause: String, info: Option[String] = None)
