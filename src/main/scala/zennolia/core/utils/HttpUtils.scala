/*
 * Turns results and failures of work into HTTP responses, each passed to a completer callback.
 * handleSendHttpResponse is the shared sink: handleSendResponseWithCustomStatusCode wraps an
 * entity future with a status, and externalWorkFailure picks a status from the failure's message
 * and marshals a RequestFailure body before calling it. handleBadRequest builds a 400
 * RequestFailure response, either for a given completer or as a Route. Along these send paths, a
 * response that cannot be built is replaced with a bare 500.
 */
package zennolia.core.utils

import akka.event.LoggingAdapter
import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport._
import akka.http.scaladsl.marshalling.Marshal
import akka.http.scaladsl.marshalling.Marshaller._
import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model._
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import zennolia.core.api.server.ErrorCodes
import zennolia.core.exceptions.ThrowableHolder
import zennolia.core.view.protocol.HTTPProtocol._
import zennolia.core.view.protocol.RequestFailure
import zennolia.core.work.Work

import scala.concurrent.{ExecutionContext, Future}
import scala.util.{Failure, Success, Try}

/**
 * A unit of work that also carries the callback which delivers its final HTTP response.
 */
trait HTTPWork extends ThrowableHolder with Work {
  def completer: (HttpResponse) => Unit
}

/**
 * Pairs the failed request with the completer that must still answer it.
 */
case class FailureHTTPWork(request: HttpRequest, override val completer: (HttpResponse) => Unit) extends ThrowableHolder with HTTPWork

object HttpUtils {

  /**
   * For example, an entity future with status Created yields a 201 response carrying that entity,
   * which is then sent as usual.
   */
  def handleSendResponseWithCustomStatusCode(responseEntityFuture: Future[ResponseEntity],
                                             statusCode: StatusCode,
                                             completer: (HttpResponse) => Unit)
                                            (implicit executor: ExecutionContext, log: LoggingAdapter) = {
    val parseToHttpResponseFuture = responseEntityFuture.map(entity => HttpResponse(statusCode, entity = entity))
    handleSendHttpResponse(parseToHttpResponseFuture, completer)
  }

  def handleSendHttpResponse(parseToHttpResponseFuture: Future[HttpResponse], completer: (HttpResponse) => Unit)
                            (implicit executor: ExecutionContext, log: LoggingAdapter) = {
    // The completer runs once the response future succeeds; an exception it throws fails this
    // future and is logged. If the response cannot be built, a bare 500 is sent instead.
    val sendHttpResponseFuture = parseToHttpResponseFuture map completer
    // When the response future fails, the mapped future fails too, so the error is both logged
    // here and answered with the 500 below; the two callbacks run independently, in no set order.
    handleParsingError(sendHttpResponseFuture)
    parseToHttpResponseFuture.onFailure { case _ => completer(HttpResponse(StatusCodes.InternalServerError)) }
  }

  def handleParsingError(unitFuture: Future[Unit])(implicit executor: ExecutionContext, log: LoggingAdapter) = {
    // A failure in building the response or in the completer is logged here.
    unitFuture.onFailure {
      case e: Throwable => log.error(s"Publisher Parsing Error cause $e")
    }
  }

  def externalWorkFailure(httpWork: HTTPWork, cause: Throwable, completer: (HttpResponse) => Unit,
                          serviceName: String = "")
                         (implicit executor: ExecutionContext, log: LoggingAdapter) = {
    // The message does double duty, as the text of the error body and as the key looked up in
    // ErrorCodes.
    val errorMessage = cause.getMessage

    val requestFailure = RequestFailure(status = false, errorMessage)

    // withName throws when the message names no ErrorCodes value, which lands in the Failure case
    // and gives a 500.
    val errorCode: Try[ErrorCodes.ErrorCode] = Try(ErrorCodes.withName(errorMessage))

    val statusCode = errorCode match {
      case Success(value) if value == ErrorCodes.INNER_API_SERVER_ERROR =>
        log.error(s"$serviceName Service failure - server internal error :: HTTPWork ${httpWork.toString}" +
          s" cause: $cause, stacktrace: ${StringUtils.ThrowableStackTraceToString(cause)}")
        InternalServerError
      case Success(value) if value == ErrorCodes.CLIENT_ERROR =>
        log.warning(s"$serviceName Service failure - client error :: ${cause.toString}")
        BadRequest
      case Success(value) if value == ErrorCodes.UNSUPPORTED_API_VERSION =>
        log.warning(s"$serviceName Service failure - unsupported api version :: ${cause.toString}")
        BadRequest
      case Success(value) if value == ErrorCodes.UNAUTHORIZED =>
        log.warning(s"$serviceName Service failure - unauthorized :: ${cause.toString}")
        Unauthorized
      // Any other recognised code counts as a user error: it is sent as 200, with status=false in
      // the body.
      case Success(_) =>
        log.info(s"$serviceName Service failure - user error :: ${cause.toString}")
        OK
      case Failure(_) =>
        log.error(s"$serviceName Service failure - Unknown cause failure :: ${cause.toString}")
        InternalServerError
    }

    // SprayJsonSupport marshals the pair into a response with that status and a JSON
    // RequestFailure body.
    val parseToHttpResponseFuture = Marshal(statusCode -> requestFailure).to[HttpResponse]

    handleSendHttpResponse(parseToHttpResponseFuture, completer)
  }

  /**
   * Unlike the send paths, a marshalling failure here is left in the returned future for the
   * caller.
   */
  def getRequestFailureHttpResponse(statusCode: StatusCode, errorInfo: String)(implicit ec: ExecutionContext): Future[HttpResponse] = {
    val responseFailure = RequestFailure(status = false, errorInfo)
    Marshal(responseFailure).to[ResponseEntity]
      .map(responseFailureEntity => HttpResponse(statusCode, entity = responseFailureEntity))
  }

  def handleBadRequest(errorInfo: String)(implicit ec: ExecutionContext): Route = {
    // completeWith hands the route a completer function; the request finishes when that function
    // is called.
    completeWith(instanceOf[HttpResponse]) { completer =>
      handleBadRequest(errorInfo, completer)
    }
  }

  def handleBadRequest(errorInfo: String, completer: (HttpResponse) => Unit)(implicit ec: ExecutionContext) = {
    val responseFailureHttpResponseFuture = getRequestFailureHttpResponse(BadRequest, errorInfo)
    // Both branches call the completer, so the request is answered even if the body cannot be
    // marshalled.
    responseFailureHttpResponseFuture onComplete {
      case Success(responseFailureHttpResponse) =>
        completer(responseFailureHttpResponse)
      case Failure(_) =>
        completer(HttpResponse(StatusCodes.InternalServerError))
    }
  }
}
