/*
 * Gives Scala callers a Future-based view of IAMLogic. It turns a lifetime relative to now into an
 * absolute expiry, delegates token creation, and converts the Java CompletableFuture result into a
 * Future of Token through an implicit conversion.
 */
package zennolia.userservice.model.iam

import java.util.concurrent.CompletableFuture

import org.joda.time.DateTime
import zennolia.core.api.iam._
import zennolia.userservice.configuration.SettingsImpl

import scala.concurrent.{ExecutionContext, Future}

class IAMSDKWrapper(implicit m_settings: SettingsImpl) {

  val m_iamLogic = new IAMLogic

  import scala.compat.java8.FutureConverters._

  /**
   * The compiler applies this conversion at the end of createToken, where a CompletableFuture is
   * returned in place of a Future[Token]. The caller's ExecutionContext runs the mapping step.
   */
  implicit def iamEntityTokenCompletableFutureToTokenFuture(iamEntityTokenCompletableFuture: CompletableFuture[IAMEntityToken])(implicit ec: ExecutionContext): Future[Token] = {
    val iamEntityTokenFuture = iamEntityTokenCompletableFuture.toScala
    iamEntityTokenFuture.map(token => {
      iamEntityTokenToToken(token)
    })
  }

  def createToken(entityID: String, password: String, expireTimeMillisFromNow: Long)(implicit ec: ExecutionContext): Future[Token] = {
    // For example, a lifetime of 60,000 requested at epoch time T becomes an expiry of T + 60,000
    // ms.
    val expiryDateMillis: Long = DateTime.now().plus(expireTimeMillisFromNow).getMillis

    val iamEntityTokenCompletableFuture: CompletableFuture[IAMEntityToken] = m_iamLogic.createToken(entityID, password, expiryDateMillis)
    iamEntityTokenCompletableFuture
  }

  private def iamEntityTokenToToken(iamEntityToken: IAMEntityToken): Token = {
    val sessionToken = iamEntityToken.getSessionToken
    val refreshToken = iamEntityToken.getRefreshToken
    val sessionTokenExpiryTime = iamEntityToken.getSessionTokenExpiryTime
    Token(sessionToken, refreshToken, sessionTokenExpiryTime)
  }

}
