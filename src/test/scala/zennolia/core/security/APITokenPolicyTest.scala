/*
 * Runs one contract against both token policies. A token is bound to the key and the client id,
 * still validates under a new instance with the same key, and fails for another id or after
 * tampering. With a time-to-live in milliseconds, a token expires whether or not it was ever
 * validated. The advanced policy must also give a different token on each call and reject tokens
 * made under another key.
 */
package zennolia.core.security

import org.junit.Assert._
import org.junit.Test

class APITokenPolicyTest {

  def checkPolicy(newPolicy: Option[Long] => AbstractAPITokenPolicy): Unit = {
    val policy = newPolicy(None)
    val token = policy.generate("client-1")
    assertTrue(policy.validate("client-1", token))
    assertTrue(newPolicy(None).validate("client-1", token))
    assertFalse(policy.validate("client-2", token))
    // Replacing the last two characters must be enough to invalidate the token.
    assertFalse(policy.validate("client-1", token.dropRight(2) + "xx"))
    assertFalse(policy.validate("client-3", "default"))
    assertTrue(policy.validate(7, policy.generate(7)))

    val expiring = newPolicy(Some(200L))
    val expiringToken = expiring.generate("client-1")
    assertTrue(expiring.validate("client-1", expiringToken))
    val unvalidated = expiring.generate("client-4")
    // 400 ms is twice the 200 ms lifetime, so both tokens must have expired by now.
    Thread.sleep(400)
    assertFalse("a validated token expires too", expiring.validate("client-1", expiringToken))
    assertFalse(expiring.validate("client-4", unvalidated))
    assertFalse(newPolicy(Some(200L)).validate("client-1", expiringToken))
  }

  @Test def hmacSHA1Tokens(): Unit = checkPolicy(ttl => new APITokenPolicy("key-1", ttl))

  @Test def hmacSHA256TokensWithNonce(): Unit = {
    checkPolicy(ttl => new APITokenPolicyAdvanced("key-1", ttl))
    val policy = new APITokenPolicyAdvanced("key-1")
    assertNotEquals(policy.generate("client-1"), policy.generate("client-1"))
    // A token from the key-1 policy must fail under key-2 even for the same client id.
    assertFalse(new APITokenPolicyAdvanced("key-2").validate("client-1", policy.generate("client-1")))
  }
}
