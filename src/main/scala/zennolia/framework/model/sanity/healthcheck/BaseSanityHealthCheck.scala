/*
 * Lets health-check actors answer a request from a checker's asynchronous validation result. A
 * healthy result replies Status.Success with the work. An unhealthy result or a failed check
 * replies Status.Failure with the work after initCause with an internal-server-error
 * SanityHealthCheckException.
 */
package zennolia.framework.model.sanity.healthcheck

import akka.actor.{ActorRef, Status}
import zennolia.core.actor.Actor
import zennolia.core.api.server.ErrorCodes

import zennolia.core.utils.HTTPWork

import scala.util.{Failure, Success}

/**
  * Base actor with common `sendResponse()` func
  */
trait BaseSanityHealthCheck extends Actor {
  /**
   * The actor system's dispatcher runs the onComplete callback below.
   */
  implicit val m_executionContext = context.system.dispatcher
  val m_logBaseTag                = "[SanityHealthChecker]"

  def sendResponse(sanityHealthCheckWork: HTTPWork, sanityHealthChecker: SanityHealthChecker, responseActor: ActorRef): Unit = {
    // The callback runs outside the actor's message handling, so it only logs and sends messages
    // to responseActor.
    sanityHealthChecker.getValidationResult().onComplete {
      case Success(isHealthy) ⇒
        log.debug(s"$m_logBaseTag: SanityHealthCheck finished, isHealthy: $isHealthy")
        if (isHealthy) {
          responseActor ! Status.Success(sanityHealthCheckWork)
        }
        else {
          responseActor ! Status.Failure(
            sanityHealthCheckWork initCause SanityHealthCheckException(ErrorCodes.INNER_API_SERVER_ERROR, Some("failed SanityHealthCheck"), None))
        }

      case Failure(exception) ⇒
        log.error(exception, "got an error during SanityHealthCheck")
        responseActor ! Status.Failure(
          sanityHealthCheckWork initCause SanityHealthCheckException(ErrorCodes.INNER_API_SERVER_ERROR, Some("got an error during SanityHealthCheck"), None))
    }
  }
}
