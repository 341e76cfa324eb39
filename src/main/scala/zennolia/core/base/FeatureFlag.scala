/*
 * Enumerates three flag states, ON, OFF and WARNING, as Enumeration values.
 */
package zennolia.core.base

object FeatureFlag extends Enumeration {
  type FeatureFlag = Value

  val ON, OFF, WARNING = Value
}
