/*
 * Base for HTTP server actors: subclass handlers run first, then shared fallbacks record the
 * listener that confirmed the bind, log timeouts and reject leftover requests with 400; stopping
 * unbinds that listener.
 */
package zennolia.core.actor

import akka.actor.ActorRef
import akka.io.Tcp
import spray.can.Http
import spray.http.StatusCodes.BadRequest
import spray.http.{HttpRequest, HttpResponse, Timedout}

abstract class HttpServerActor extends Actor {
  var m_httpListener: Option[ActorRef] = None

  override def receive: PartialFunction[Any, Unit] = serverReceive orElse commonServerReceive

  def serverReceive: Receive

  def commonServerReceive: Receive = {
    case bound: Tcp.Bound =>
      tcpBound(bound)
    case timedout: Timedout =>
      log.error(timedout.toString)
    case httpRequest: HttpRequest =>
      log.info(s"http request rejected:$httpRequest")
      sender ! HttpResponse(BadRequest)
    // Any other message is silently dropped.
    case _ =>
  }

  override def postStop(): Unit = {
    m_httpListener foreach {
      _ ! Http.Unbind
    }
  }

  def tcpBound(bound: Tcp.Bound): Unit = {
    // This sender is the listener that postStop later unbinds.
    m_httpListener = Some(sender)
    log.info(bound.toString)
  }
}
