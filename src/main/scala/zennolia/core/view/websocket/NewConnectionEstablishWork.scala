/*
 * Message that carries the stream-side actor through which outgoing text is sent.
 */
package zennolia.core.view.websocket

import akka.actor.ActorRef

case class NewConnectionEstablishWork(actor: ActorRef)
