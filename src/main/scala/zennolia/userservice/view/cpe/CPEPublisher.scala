package zennolia.userservice.view.cpe

import akka.actor.{ActorRef, Props, Status}
import akka.http.scaladsl.marshalling.Marshal
import akka.http.scaladsl.model.{HttpResponse, StatusCode, StatusCodes}
import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport._
import zennolia.core.actor.Actor
import zennolia.core.api.iam.Token
import zennolia.core.api.server.ErrorCodes
import zennolia.userservice.work.{CPELoginWork, CPEWork, UpdateUserDetailsWork}
import zennolia.core.model.cpe.CPEUser
import zennolia.core.utils.{HttpUtils, StringUtils}
import zennolia.core.view.protocol.{CPELoginRequest, CPELoginResponse, RequestFailure, UpdateUserDetailsResponse}
import zennolia.core.view.protocol.HTTPProtocol.RequestFailureFormat
import zennolia.core.view.protocol.UserServiceProtocol.{CPELoginResponseFormat, UpdateUserDetailsResponseFormat}

import scala.concurrent.{ExecutionContextExecutor, Future}
import scala.util.{Failure, Success, Try}

/**
  * Object for <code>CPEPublisher</code> actor props and constructor.
  */
object CPEPublisher {
  def props(viewManager: ActorRef): Props = Props(new CPEPublisher(viewManager))
}

/**
  * Actor sending responses for CPE users work results
  * like: logging in or updating user details, and for failed work.
  */
class CPEPublisher(m_viewManager: ActorRef) extends Actor {

  /**
   * The dispatcher runs the marshalling futures and the response handling.
   */
  implicit val executionContext: ExecutionContextExecutor = context.dispatcher

  override def receive: Receive = {
    // Matched only when both the user and the token are present. A login success missing either
    // one matches no case here.
    case Status.Success(CPELoginWork(_: CPELoginRequest, _, Some(cpeUser), Some(token), completer)) =>
      cpeLoginWorkSuccess(cpeUser, token, completer)
    case Status.Success(updateUserDetailsWork: UpdateUserDetailsWork) =>
      updateUserDetailsWorkSuccess(updateUserDetailsWork.completer)
    // The failed work itself travels as the Throwable, so the real cause is read from getCause.
    case Status.Failure(cpeWork: CPEWork) =>
      externalWorkFailure(cpeWork, cpeWork.getCause, cpeWork.completer)
  }

  /**
    * Called when successfully executed <code>CPELoginWork</code> - sends success response to CPE.
    *
    * @param cpeUser   CPE user that invoked <code>CPELoginWork</code>
    * @param token     session token
    * @param completer function for completing request
    */
  def cpeLoginWorkSuccess(cpeUser: CPEUser, token: Token, completer: HttpResponse => Unit): Unit = {
    val cpeLoginResponse = CPELoginResponse(true, cpeUser, token)
    val parseToHttpResponseFuture: Future[HttpResponse] = Marshal(StatusCodes.OK -> cpeLoginResponse).to[HttpResponse]

    HttpUtils.handleSendHttpResponse(parseToHttpResponseFuture, completer)(executionContext, m_logger)
  }

  /**
    * Called when successfully executed <code>UpdateUserDetailsWork</code> - sends success response to CPE.
    *
    * @param completer function for completing request
    */
  def updateUserDetailsWorkSuccess(completer: HttpResponse => Unit): Unit = {
    val updateUserDetailsResponse = UpdateUserDetailsResponse(true)
    val parseToHttpResponseFuture: Future[HttpResponse] = Marshal(StatusCodes.OK -> updateUserDetailsResponse).to[HttpResponse]

    HttpUtils.handleSendHttpResponse(parseToHttpResponseFuture, completer)(executionContext, m_logger)
  }

  /**
    * Method called when <code>CPEWork</code> execution failure is piped to <code>CPEPublisher</code> - it logs the failure
    * and sends a failure response to the source of request, with status code chosen by the error code.
    *
    * @param cpeWork work that was executed
    * @param cause   failure cause
    * @param completer function for completing request
    */
  def externalWorkFailure(cpeWork: CPEWork, cause: Throwable, completer: HttpResponse => Unit): Unit = {
    // The same message is sent to the client in the response body.
    val errorMessage = cause.getMessage
    val requestFailure = RequestFailure(false, errorMessage)

    // The failure message doubles as an error-code name, and it must match an ErrorCodes name
    // exactly. withName throws for anything else, and that lands in the Failure branch.
    val errorCode: Try[ErrorCodes.Value] = Try(ErrorCodes.withName(errorMessage))
    val statusCode: StatusCode = errorCode match {
      case Success(ErrorCodes.INNER_API_SERVER_ERROR) =>
        log.error(s"User Service failure - server internal error :: CPEWork ${cpeWork.toString} cause: $cause, stacktrace: ${StringUtils.ThrowableStackTraceToString(cause)}")
        StatusCodes.InternalServerError
      case Success(ErrorCodes.CLIENT_ERROR) =>
        log.warning(s"User Service failure - client error :: ${cause.toString}")
        StatusCodes.BadRequest
      // Any other known code counts as a user error. It is answered with 200 OK, and the body
      // reports failure through its false flag.
      case Success(_) =>
        log.info(s"User Service failure - user error :: ${cause.toString}")
        StatusCodes.OK
      // Messages that aren't error codes are treated as server faults and answered with 500.
      case Failure(_) =>
        log.error(s"User Service failure - Unknown cause failure :: ${cause.toString}")
        StatusCodes.InternalServerError
    }

    val parseToHttpResponseFuture: Future[HttpResponse] = Marshal(statusCode -> requestFailure).to[HttpResponse]

    HttpUtils.handleSendHttpResponse(parseToHttpResponseFuture, completer)(executionContext, m_logger)
  }

}
