/*
 * Immutable message wrapping one HarvestingStrategyConfiguration, shaped like the create request
 * yet a distinct type.
 */
package zennolia.framework.model.rps.protocol

import zennolia.framework.model.rps.HarvestingStrategyConfiguration

case class UpdateHarvestingStrategyConfigurationRequest(harvestingStrategyConfiguration: HarvestingStrategyConfiguration)
