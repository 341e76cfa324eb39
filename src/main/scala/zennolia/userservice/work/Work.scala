/*
 * Defines work messages for HTTP-driven user operations. Each case class here carries its request
 * data plus a completer that receives the HttpResponse, and mixes in ThrowableHolder.
 */
package zennolia.userservice.work

import akka.http.scaladsl.model._
import zennolia.core.api.iam.Token
import zennolia.core.exceptions.ThrowableHolder
import zennolia.core.model.cpe.CPEUser
import zennolia.core.view.protocol.{CPELoginRequest, UpdateUserDetailsRequest}
import zennolia.core.work.Work

trait HTTPWork extends Work {
  /**
   * Takes the HttpResponse that answers the work and returns Unit, so replying happens only
   * through the callback's side effects.
   */
  def completer: HttpResponse => Unit
}

trait CPEWork extends HTTPWork

/**
 * The three Option fields let a login work exist without a user ID, user or token.
 */
case class CPELoginWork(
  cpeLoginRequest: CPELoginRequest,
  cpeUserID: Option[String],
  cpeUser: Option[CPEUser],
  token: Option[Token],
  override val completer: HttpResponse => Unit
) extends ThrowableHolder with CPEWork

case class UpdateUserDetailsWork(
  updateUserDetailsRequest: UpdateUserDetailsRequest,
  override val completer: HttpResponse => Unit
) extends ThrowableHolder with CPEWork

// Uses the shared core HTTPWork, not the one declared in this file
case class SanityHealthCheckWork(
  override val completer: HttpResponse => Unit
) extends ThrowableHolder with zennolia.core.utils.HTTPWork
