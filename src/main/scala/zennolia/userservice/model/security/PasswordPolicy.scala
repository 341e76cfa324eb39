package zennolia.userservice.model.security

import java.security.MessageDigest

import org.apache.commons.codec.binary.Base64

class PasswordPolicy() {
  // PRIVATE VALS
  /**
    * [[String]] Representing the default encoding.
    */
  private val DEFAULT_ENCODING = "UTF-8"

  /**
    * [[String]] Representing the hashing strategy.
    */
  private val SHA_256 = "SHA-256"

  /**
    * [[MessageDigest]] Used for hashing passwords.
    */
  private val m_messageDigest = MessageDigest.getInstance(SHA_256)

  // FUNCTIONS
  /**
    * Hashes a plain text password
    *
    * @param password [[String]] Plain text password to hash.
    * @return [[String]] Hashed password.
    */
  def hash(password: String): String = {
    val hash = m_messageDigest.digest(password.getBytes(DEFAULT_ENCODING))
    Base64.encodeBase64String(hash)
  }
}
