/*
 * Builds and parses three-part API tokens: a base64 timestamp, a base64 random nonce and an
 * HMAC-SHA256 signature over the client ID, timestamp and nonce joined by the separator.
 * getTokenData splits a token back into these parts and returns the rebuilt message, the signature
 * and the decoded timestamp as TokenData.
 */
package zennolia.core.security

import scala.util.Try

/**
 * Policy for signing one-way messages with expiration date and nonce
 *
 * @param key the secret key
 * @param apiTokenTTLMillisOption time to live duration
 */
class APITokenPolicyAdvanced(key: String, apiTokenTTLMillisOption: Option[Long] = None) extends
  AbstractAPITokenPolicy(key, "HmacSHA256", apiTokenTTLMillisOption) {

  /*
   * API TOKEN = TIME + NONCE + SIGNATURE
   */

  override def getTokenElementsSeparator: String = ":"

  override def generate(clientID: String): String = {

    val dateBase64 = getCurrentTimeMillisBase64()

    // NONCE_SIZE random bytes make two tokens for one client with the same timestamp still differ.
    val nonce = new Array[Byte](NONCE_SIZE)
    m_secureRandom.nextBytes(nonce)
    val nonceBase64 = m_base64.encodeAsString(nonce)

    // The nonce is signed along with the timestamp, so changing either part of the token breaks
    // the signature.
    val message = s"$clientID$TOKEN_ELEMENTS_SEPARATOR$dateBase64$TOKEN_ELEMENTS_SEPARATOR$nonceBase64"

    s"$dateBase64$TOKEN_ELEMENTS_SEPARATOR$nonceBase64$TOKEN_ELEMENTS_SEPARATOR${getSignatureBase64(message)}"

  }

  override def getTokenData(clientID: String, apiToken: String): Option[TokenData] = {

    apiToken.split(TOKEN_ELEMENTS_SEPARATOR_REGEX) match {

      // Tokens without exactly three parts yield None.
      case Array(dateBase64, nonceBase64, signatureBase64) =>

        if (clientID.isEmpty || dateBase64.isEmpty || nonceBase64.isEmpty || signatureBase64.isEmpty)
          None
        else {
          val message = s"$clientID$TOKEN_ELEMENTS_SEPARATOR$dateBase64$TOKEN_ELEMENTS_SEPARATOR$nonceBase64"
          // As in the two-part policy, a bad timestamp becomes None inside TokenData rather than
          // rejecting the token.
          val apiTokenTimestampOption = Try(new String(m_base64.decode(dateBase64)).toLong).toOption
          Some(TokenData(message, signatureBase64, apiTokenTimestampOption))
        }

      case _ =>
        None
    }

  }
}
