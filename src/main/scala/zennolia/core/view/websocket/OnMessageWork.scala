/*
 * Carries a received text frame's content to the worker's business logic.
 */
package zennolia.core.view.websocket

case class OnMessageWork(message : String)
