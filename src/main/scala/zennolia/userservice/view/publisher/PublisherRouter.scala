/*
 * Actor that routes finished work by payload type: CPE work, whether succeeded or failed, is
 * forwarded in its original Status envelope to a child CPE publisher. Other HTTP work is answered
 * through its completer, with an OK response on success or an external-failure reply naming the
 * service on failure. The child publisher is created once, when the router is constructed, and
 * receives the same view manager reference.
 */
package zennolia.userservice.view.publisher

import akka.actor.{ActorRef, Props, Status}
import akka.http.scaladsl.marshalling.Marshal
import akka.http.scaladsl.model.HttpResponse
import akka.http.scaladsl.model.StatusCodes.OK
import zennolia.core.actor.Actor
import zennolia.core.utils.{HTTPWork, HttpUtils}
import zennolia.userservice.configuration.Settings
import zennolia.userservice.view.cpe.CPEPublisher
import zennolia.userservice.work.CPEWork

object PublisherRouter {
  def props(viewManager: ActorRef): Props =
    Props(new PublisherRouter(viewManager))
}

/**
  * Routes completed work: CPE work goes on to the CPE publisher,
  * other HTTP work is answered directly.
  */
class PublisherRouter(m_viewManager: ActorRef) extends Actor {

  implicit val executionContext = context.dispatcher
  val m_settings = Settings(context.system)
  val m_cpePublisher = context.actorOf(CPEPublisher.props(m_viewManager), "cpe-publisher-router")

  override def receive: Receive = {
    // The CPE cases sit first so CPE work is matched here before the general HTTPWork cases below,
    // in case it also matches them.
    case cpeWorkSuccess @ Status.Success(_: CPEWork) =>
      this.cpeWorkSuccess(cpeWorkSuccess)
    case cpeWorkFailure @ Status.Failure(_: CPEWork) =>
      this.cpeWorkFailure(cpeWorkFailure)
    case Status.Success(httpWork: HTTPWork) =>
      handleSuccess(httpWork)
    case Status.Failure(httpWork: HTTPWork) =>
      handleFailure(httpWork)
  }

  def cpeWorkSuccess(cpeWorkSuccess: Status.Success): Unit =
    m_cpePublisher ! cpeWorkSuccess

  def cpeWorkFailure(cpeWorkFailure: Status.Failure): Unit =
    m_cpePublisher ! cpeWorkFailure

  def handleSuccess(httpWork: HTTPWork): Unit = {
    // The reply carries only the OK status; nothing from the work itself is marshalled.
    val parseToHttpResponseFuture = Marshal(OK).to[HttpResponse]
    HttpUtils
      .handleSendHttpResponse(parseToHttpResponseFuture, httpWork.completer)
  }

  def handleFailure(httpWork: HTTPWork): Unit =
    HttpUtils.externalWorkFailure(httpWork, httpWork.getCause, httpWork.completer, m_settings.SERVICE_NAME)
}
