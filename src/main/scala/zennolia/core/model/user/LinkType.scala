/*
 * Defines link states NON_EXISTENT, PENDING and APPROVED, whose declaration order gives them ids 0
 * to 2.
 */
package zennolia.core.model.user

/**
 * Possible link types.
 *
 */
object LinkType extends Enumeration {

  type LinkType = Value

  val NON_EXISTENT, PENDING, APPROVED = Value

}
