/*
 * Immutable result message holding only a Boolean status, with case-class equality.
 */
package zennolia.framework.model.rps.protocol

case class CreateHarvestingStrategyConfigurationRequestResult(status: Boolean)
