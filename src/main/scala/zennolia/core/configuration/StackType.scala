/*
 * Defines an Enumeration of the five stack kinds, prod through local.
 */
package zennolia.core.configuration

object StackType extends Enumeration {
  type StackType = Value
  val prod, stage, dev, qa, local = Value
}
