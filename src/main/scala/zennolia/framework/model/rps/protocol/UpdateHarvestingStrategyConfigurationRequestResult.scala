/*
 * Immutable result holding one Boolean status, same shape as the create result but a distinct
 * type.
 */
package zennolia.framework.model.rps.protocol

case class UpdateHarvestingStrategyConfigurationRequestResult(status: Boolean)
