/*
 * Starts an HTTP listener, given the controller and this actor's ref, and a publisher router as
 * child actors, then relays each incoming Akka Status message to the router.
 */
package zennolia.userservice.view

import akka.actor.{ActorRef, Props, Status}
import zennolia.core.actor.Actor
import zennolia.userservice.view.listener.UserServiceHTTPListener
import zennolia.userservice.view.publisher.PublisherRouter

class ViewManager(m_controller: ActorRef) extends Actor {
  // ACTORS
  val m_userServiceHttpListener = context.actorOf(UserServiceHTTPListener.props(m_controller, self), "user-http-listener")
  val m_publisherRouter = context.actorOf(PublisherRouter.props(self), "publisher-router")

  // FUNCTIONS
  override def receive: Receive = {
    // Only Status.Success and Status.Failure match here, and any other message is left unhandled.
    case status: Status.Status => m_publisherRouter ! status
  }
}

object ViewManager {
  def props(controller: ActorRef): Props = Props(new ViewManager(controller))
}
