package zennolia.core.exceptions

import akka.AkkaException
import akka.actor.ActorRef

/**
 * UnhandledMessageException.
 * @param sender the message sender [[ActorRef]]
 * @param message the message to be passed into the exception
 */
case class UnhandledMessageException(sender: ActorRef, message: Any) extends AkkaException(
	s"""sender: $sender\n type: ${message.getClass.toString}\n message: ${message.toString}""")

/**
 * Video input stream worker exception.
 * @param streamID the stream ID.
 * @param message the message to be passed into the exception.
 */
case class VideoInputStreamWorkerException(streamID: String, message: String) extends AkkaException(message)

/**
 * Stream worker Exception.
 * @param streamID the stream ID
 * @param message the message to be passed into the exception.
 */
case class StreamWorkerException(streamID: String, message: String) extends AkkaException(message)

/**
 * OrganizationIDNotFoundException.
 * @param message the message to be passed into the exception.
 */
case class OrganizationIDNotFoundException(message: String) extends AkkaException(message)

/**
 * WebSocketServer Exception.
 * @param message the message to be passed into the exception.
 */
case class WebSocketServerException(message: String) extends AkkaException(message)
