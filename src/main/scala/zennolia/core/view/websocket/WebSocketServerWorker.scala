package zennolia.core.view.websocket

import akka.io.Tcp
import akka.actor.Terminated
import zennolia.core.actor.Actor
import spray.can.Http
import spray.can.websocket

abstract class WebSocketServerWorker extends websocket.WebSocketServerWorker with Actor {

  /**
   * this because when we connect with websocket stream we have two handlers
   * - one for the http connection bit (which is no longer used)
   * - one for the websocket stream.
   */

  context watch serverConnection

  override def closeLogic: Receive = {

    // when the connection closes nicely, or abruptly
    // you'll otherwise get a Terminated message
    // from the remote connection which will
    // take down the whole actor instance.
    case ev: Tcp.ConnectionClosed =>
      log.debug("Connection closed on event: {}", ev)

    // the watched http connection has terminated
    case _: Terminated =>
      context stop self
  }

  def ignore: Receive = {
    case _ =>
  }

  def stopWebSocketServerWorkerActor() = {
    serverConnection ! Http.Close
    // After asking the connection to close, only close events and termination are handled; every
    // other message falls through to ignore and is dropped.
    context become closeLogic.orElse(ignore)
  }
}
