/*
 * Defines three address kinds, HOME, WORK and OTHER, typed through the AddressType alias.
 */
package zennolia.core.model.user

/**
 * Possible address types.
 *
 */
object AddressType extends Enumeration {

  type AddressType = Value

  val HOME, WORK, OTHER = Value

}
