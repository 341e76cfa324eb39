/*
 * Enumerates organization resource kinds; their lowercase names become part of organization image
 * file names.
 */
package zennolia.core.model.organization

object OrganizationResourceTypes extends Enumeration {
  type OrganizationResourceTypes = Value

  val NOTIFICATIONS = Value("notifications")
  val CARD          = Value("card")
  val CHAT          = Value("chat")
  val CALL          = Value("call")
}
