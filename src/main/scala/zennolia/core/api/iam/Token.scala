/*
 * Immutable value pairing a session token and a refresh token with an expiry.
 */
package zennolia.core.api.iam

case class Token(sessionToken: String, refreshToken: String, expiryDate: Long) {

}
