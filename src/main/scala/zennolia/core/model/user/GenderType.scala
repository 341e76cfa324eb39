/*
 * Defines two gender values, MALE and FEMALE, typed through the GenderType alias.
 */
package zennolia.core.model.user

/**
 * Possible genders.
 *
 */
object GenderType extends Enumeration {

  type GenderType = Value

  val MALE, FEMALE = Value

}
