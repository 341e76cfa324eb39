/*
 * Enumeration of user privacy levels; PUBLIC and PRIVATE get ids 0 and 1.
 */
package zennolia.core.model.user

object UserPrivacyStatus extends Enumeration {
  type UserPrivacyStatus = Value
  val PUBLIC, PRIVATE = Value
}
