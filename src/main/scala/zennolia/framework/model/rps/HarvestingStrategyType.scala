/*
 * Enumeration of three harvesting strategies, used as the required type in
 * HarvestingStrategyConfiguration.
 */
package zennolia.framework.model.rps

object HarvestingStrategyType extends Enumeration {

  type HarvestingStrategyType = Value
  val NONE, PASSIVE, AGGRESSIVE = Value

}
