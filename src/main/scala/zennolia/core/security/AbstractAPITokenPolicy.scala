package zennolia.core.security

import java.security.{MessageDigest, SecureRandom}
import java.util.Date
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.codec.binary.Base64

case class TokenData(message: String, signatureBase64: String, apiTokenTimestampOption: Option[Long])

abstract class AbstractAPITokenPolicy(
  val m_key: String,
  val m_encryptionAlgorithm: String,
  val m_apiTokenTTLMillisOption: Option[Long]) {

  val DEFAULT_ENCODING = "UTF-8"
  val NONCE_SIZE = 4 // bytes

  def getTokenElementsSeparator: String
  val TOKEN_ELEMENTS_SEPARATOR: String = getTokenElementsSeparator
  val TOKEN_ELEMENTS_SEPARATOR_REGEX = getRegexForTokenSeparator(TOKEN_ELEMENTS_SEPARATOR)

  private def getRegexForTokenSeparator(tokenSeparator: String) = s"[$tokenSeparator]"

  // Create an HMAC signature
  val m_secretKeySpec = new SecretKeySpec(m_key.getBytes(DEFAULT_ENCODING), m_encryptionAlgorithm)
  val m_mac = Mac.getInstance(m_encryptionAlgorithm) // encryption algorithm - HmacSHA256 / HmacSHA1

  val m_apiTokenLRUCache = new APITokenLRUCache[String, String](2000)
  val m_base64 = new Base64(0, null, true)
  val m_secureRandom: SecureRandom = new SecureRandom()
  m_mac.init(m_secretKeySpec)

  /*
   * API TOKEN = TIME (+ NONCE ) + SIGNATURE
   */

  def generate(clientID: String): String

  def generate(clientID: Long): String = generate(clientID.toString)

  def generate(clientID: Int): String = generate(clientID.toString)

  def getTokenData(clientID: String, apiToken: String): Option[TokenData]

  def validate(apiToken: APIToken): Boolean = validate(apiToken.clientID, apiToken.token)

  def validate(clientID: Int, apiToken: String): Boolean = validate(clientID.toString, apiToken)

  def validate(clientID: String, apiToken: String): Boolean = {
    // A cached token is valid without its signature check, unless the policy lets tokens expire
    if (m_apiTokenTTLMillisOption.isEmpty && isAPITokenInCache(clientID, apiToken)) {
      true
    }
    else {

      try { // Prevent server errors, if something is wrong -> token is not valid

        getTokenData(clientID, apiToken) match {
          case Some(TokenData(message, signatureBase64, apiTokenTimestampOption)) =>

            val messageSignature = m_mac.doFinal(message.getBytes(DEFAULT_ENCODING))
            val messageSignatureBase64 = m_base64.encodeToString(messageSignature)
            m_mac.reset()

            val isTimestampValid = (m_apiTokenTTLMillisOption, apiTokenTimestampOption) match {
              case (None, _) => //token has no expiration date
                true
              case (Some(apiTokenTTLMillis), Some(apiTokenTimestamp)) => //token has expiration date
                (getCurrentTimeMillis() - apiTokenTimestamp) < apiTokenTTLMillis
              case (Some(apiTokenTTLMillis), None) => //token has no expiration date, but the policy has
                false
            }

            // Compared in constant time, so the time taken tells nothing of how much matches
            if (!isEqual(messageSignatureBase64, signatureBase64) || !isTimestampValid) {
              false
            } else {
              addAPITokenToCache(clientID, apiToken)
              true
            }

          case None =>
            // We had an error while parsing token
            false
        }

      } catch {
        case e: Throwable => false
      }

    }
  }

  def getSignatureBase64(message: String): String = {

    val signature = m_mac.doFinal(message.getBytes(DEFAULT_ENCODING))
    m_mac.reset()
    m_base64.encodeAsString(signature)

  }

  def getCurrentTimeMillis(): Long = new Date().getTime

  def getCurrentTimeMillisBase64(): String = m_base64.encodeAsString(getCurrentTimeMillis().toString.getBytes())

  def isAPITokenInCache(clientID: String, apiToken: String): Boolean = {
    // A client that is not in the cache has no cached token, so no token matches it
    Option(m_apiTokenLRUCache.get(clientID)).exists(isEqual(_, apiToken))
  }

  private def isEqual(a: String, b: String): Boolean =
    MessageDigest.isEqual(a.getBytes(DEFAULT_ENCODING), b.getBytes(DEFAULT_ENCODING))

  def addAPITokenToCache(clientID: String, apiToken: String): Unit = {
    m_apiTokenLRUCache.put(clientID, apiToken)
  }

}

trait APIToken {
  def clientID: String
  def token: String
}
