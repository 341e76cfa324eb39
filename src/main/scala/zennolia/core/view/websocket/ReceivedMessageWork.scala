/*
 * Message that carries one text frame received from the client.
 */
package zennolia.core.view.websocket

case class ReceivedMessageWork(message: String)
