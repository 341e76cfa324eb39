/*
 * Akka HTTP routes that first authenticate a request's Basic credentials against an API token
 * policy and then check its API version header before running the wrapped route. The token check
 * runs as a Future on the authentication dispatcher. The username is the client id and the
 * password is the token. When the version is not valid, the request is either handed to a
 * publisher actor as a Status.Failure or answered directly with BadRequest.
 */
package zennolia.core.utils

import akka.http.scaladsl.server.{Route, _}
import akka.http.scaladsl.server.Directives._
import akka.actor._
import akka.event.LoggingAdapter
import akka.http.scaladsl.model.{HttpRequest, HttpResponse}
import akka.http.scaladsl.model.StatusCodes.BadRequest
import akka.http.scaladsl.model.headers._
import akka.http.scaladsl.server.AuthenticationFailedRejection.{CredentialsMissing, CredentialsRejected}
import akka.http.scaladsl.server.directives.AuthenticationDirective
import zennolia.core.api.server.ErrorCodes
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.configuration.CoreSettings
import zennolia.core.security.AbstractAPITokenPolicy
import scala.concurrent.Future
import zennolia.core.view.protocol.HTTPProtocolAkkaHTTP._

class HTTPAuthentication(implicit context: ActorContext, log: LoggingAdapter) {

  val API_VERSION_HEADER = CoreSettings.API_VERSION_HEADER
  /**
   * Looked up once when the class is built; every authentication Future runs on this dispatcher,
   * not on the route's own context.
   */
  implicit val m_executionContext = context.system.dispatchers.lookup("akka.actor.deployment.authentication-dispatcher")
  /**
   * A challenge with no realm, sent back with every failed authentication.
   */
  val HTTP_CHALLENGE_BASIC = HttpChallenge(
    scheme = "Basic",
    realm = None
  )
  def checkAPIVersionAndAuthenticate(publisher: ActorRef, apiTokenPolicy: AbstractAPITokenPolicy,
                                     route: Route): Route = {
    checkAPIVersionAndAuthenticate(Some(publisher), apiTokenPolicy, route)
  }

  def checkAPIVersionAndAuthenticate(apiTokenPolicy: AbstractAPITokenPolicy,
                                     route: Route): Route = {
    checkAPIVersionAndAuthenticate(None, apiTokenPolicy, route)
  }

  def checkAuthenticate(apiTokenPolicy: AbstractAPITokenPolicy,
                        route: Route,
                        cred: Some[BasicHttpCredentials]): Route = {
    // The authenticated username is ignored, so success simply runs the given route.
    authenticateOrRejectWithCred(userBasicAuthenticate(apiTokenPolicy), cred) {
      user =>
        route
    }
  }

  def authenticateOrRejectWithCred[T](authenticator: Option[HttpCredentials] => Future[AuthenticationResult[T]],
                                      cred: Some[BasicHttpCredentials]): AuthenticationDirective[T] =
    AuthenticationDirective[T] {
      onSuccess(authenticator(cred)).flatMap {
        case Right(user) => provide(user)
        case Left(challenge) =>
          // The reason depends only on cred being empty; since cred is typed Some, it comes out as
          // CredentialsRejected.
          reject(AuthenticationFailedRejection(if (cred.isEmpty) CredentialsMissing else CredentialsRejected, challenge)): Directive1[T]
      }
    }

  private def checkAPIVersionAndAuthenticate(publisherOption: Option[ActorRef], apiTokenPolicy: AbstractAPITokenPolicy,
                                             route: Route): Route = {
    // Authentication runs first, so only authenticated requests reach the version check; the
    // trailing underscore turns the curried method into the authenticator function.
    authenticateOrRejectWithChallenge(userBasicAuthenticate(apiTokenPolicy) _) { user =>
      optionalHeaderValueByName(API_VERSION_HEADER) { apiVersionOption =>
        // A missing header still passes None to getApiVersion, which picks the version to use.
        val apiVersion = CoreSettings.getApiVersion(apiVersionOption)
        if (CoreSettings.isVersionValid(apiVersion)) {
          route
        } else {
          extractRequest { request =>
            log.warning(s"low api version ${apiVersion}, is not valid for request ${request}")
            publisherOption match {
              case Some(publisher) =>
                publishFailure(publisher, apiVersion, request)
              case None =>
                completeWithFailure(apiVersion, request)
            }
          }
        }
      }
    }
  }

  private def publishFailure(publisher: ActorRef, apiVersion: APIVersion, request: HttpRequest): Route = {
    // The route finishes only when the receiving actor calls the completer inside FailureHTTPWork
    // with an HttpResponse.
    completeWith(implicitly[akka.http.scaladsl.marshalling.ToResponseMarshaller[HttpResponse]]) { completer =>
      // The error code travels as the message of the cause attached to the failure.
      publisher ! Status.Failure(new FailureHTTPWork(request, completer).initCause(new Exception(ErrorCodes.UNSUPPORTED_API_VERSION.toString)))
    }
  }

  private def completeWithFailure(apiVersion: APIVersion, request: HttpRequest): StandardRoute = {
    complete(BadRequest, zennolia.core.view.protocol.RequestFailure(status = false, ErrorCodes.CLIENT_ERROR.toString))
  }


  /**
   * Curried so that fixing apiTokenPolicy leaves the Option[HttpCredentials] function that the
   * authentication directives expect.
   */
  def userBasicAuthenticate(
                         apiTokenPolicy: AbstractAPITokenPolicy)
                       (credentialsOptional: Option[HttpCredentials])
  : Future[AuthenticationResult[String]] = {
    Future {
      credentialsOptional match {
        case Some(credentials: BasicHttpCredentials) =>
          if (apiTokenPolicy.validate(credentials.username, credentials.password)) {
            Right(credentials.username)
          } else {
            // the password carries the api token, so only the client id is logged
            log.warning(s"api token authentication failure: ${credentials.username}")
            Left(HTTP_CHALLENGE_BASIC)
          }
        case _ =>
          // This branch covers both absent credentials and other schemes, such as a bearer token;
          // the log shows None or the scheme name.
          log.warning(s"api token authentication failure: ${credentialsOptional.map(_.scheme)}")
          Left(HTTP_CHALLENGE_BASIC)
      }

    }(m_executionContext)
  }
}
