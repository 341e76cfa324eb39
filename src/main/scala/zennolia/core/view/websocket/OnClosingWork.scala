/*
 * Self-message after the websocket closes or fails, carrying an optional reason to log.
 */
package zennolia.core.view.websocket

case class OnClosingWork(reason : Option[String] = None)
