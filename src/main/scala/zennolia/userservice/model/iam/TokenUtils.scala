/*
 * Encodes and decodes tokens as JWTs signed with one HMAC key and algorithm, using the spray-json
 * formats from IAMTokenJsonProtocol for the SessionToken and RefreshToken payloads. getToken pairs
 * an encoded session token with an encoded refresh token, getSessionToken encodes a session token
 * alone, and decodeRefreshToken verifies and parses a refresh token. Encoding and decoding use the
 * same key and algorithm, so any instance built with the same settings can read tokens made by
 * another.
 */
package zennolia.userservice.model.iam

import pdi.jwt.algorithms.JwtHmacAlgorithm
import pdi.jwt.Jwt
import zennolia.core.api.iam._
import spray.json._

import scala.util.{Failure, Success}

object TokenUtils {
  def apply(privateKey: String, jwtAlgorithm: JwtHmacAlgorithm): TokenUtils = new TokenUtils(privateKey, jwtAlgorithm)
}
class TokenUtils(m_privateKey: String, m_jwtAlgorithm: JwtHmacAlgorithm) {
  import IAMTokenJsonProtocol._

  /**
   * expiryTime becomes both the refresh token's exp claim and the expiry reported with the pair.
   * The session token payload is encoded without an added exp claim.
   */
  def getToken(sessionToken: SessionToken, refreshToken: RefreshToken, expiryTime: Long): IAMEntityToken = {
    val encodedSessionToken = createEncodedSessionToken(sessionToken)
    val encodedRefreshToken = createEncodedRefreshToken(refreshToken, expiryTime)
    new IAMEntityToken(encodedSessionToken, encodedRefreshToken, expiryTime)
  }

  def decodeRefreshToken(encodedRefreshToken: String): RefreshToken = {
    // Only the configured algorithm is accepted when the signature is checked.
    val decodedTokenTry = Jwt.decodeRaw(encodedRefreshToken, m_privateKey, Seq(m_jwtAlgorithm))
    val refreshToken = decodedTokenTry match {
      case Success(decodedToken: String) =>
        decodedToken.parseJson.convertTo[RefreshToken]
      case Failure(exception) =>
        throw new Exception(s"Failed to decode refreshToken: ${exception.getMessage}")
    }
    refreshToken
  }

  def getSessionToken(sessionToken: SessionToken, expiryTime: Long): IAMSessionToken = {
    val encodedSessionToken = createEncodedSessionToken(sessionToken)
    new IAMSessionToken(encodedSessionToken, expiryTime)
  }

  private def createEncodedSessionToken(sessionToken: SessionToken): String = {
    val sessionTokenJson = sessionToken.toJson
    Jwt.encode(sessionTokenJson.toString(), m_privateKey, m_jwtAlgorithm)
  }

  private def createEncodedRefreshToken(refreshToken: RefreshToken): String = {
    val refreshTokenJson = refreshToken.toJson
    Jwt.encode(refreshTokenJson.toString(), m_privateKey, m_jwtAlgorithm)
  }

  private def createEncodedRefreshToken(refreshToken: RefreshToken, expiryTime: Long): String = {
    // exp is set in whole seconds, for example 90,500 ms becomes 90 after truncating division. It
    // replaces any exp field already present in the serialised token.
    val refreshTokenJson = JsObject(refreshToken.toJson.asJsObject.fields + ("exp" -> JsNumber(expiryTime / 1000)))
    Jwt.encode(refreshTokenJson.toString(), m_privateKey, m_jwtAlgorithm)
  }
}
