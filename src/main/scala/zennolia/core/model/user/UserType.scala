/*
 * Enumeration of user kinds; DEFAULT, FACEBOOK and VOLATILE get ids 0, 1 and 2.
 */
package zennolia.core.model.user

object UserType extends Enumeration {
  type UserType = Value
  val DEFAULT, FACEBOOK, VOLATILE = Value
}
