/*
 * Relays the first message it receives to the wrapped actor, then stops itself, so later messages
 * are never forwarded.
 */
package zennolia.core.actor

import akka.actor.{ActorRef, Props}

class TempActorHolder(m_tempActor: ActorRef) extends Actor {
  override def receive: PartialFunction[Any, Unit] = {
    case message =>
      m_tempActor ! message
      context.stop(self)
  }
}

object TempActorHolder {
  def props(tempActor: ActorRef): Props = Props(new TempActorHolder(tempActor))
}
