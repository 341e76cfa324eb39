/*
 * Failure value holding a Boolean status flag and a textual cause.
 */
package zennolia.core.model.records

/**
 * info defaults to None, so callers may leave it out.
 */
case class RequestFailure(status: Boolean, cause: String, info: Option[String] = None)
