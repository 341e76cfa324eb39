/*
 * Immutable message holding one HarvestingStrategyConfiguration; case-class equality compares that
 * wrapped configuration.
 */
package zennolia.framework.model.rps.protocol

import zennolia.framework.model.rps.HarvestingStrategyConfiguration

case class CreateHarvestingStrategyConfigurationRequest(harvestingStrategyConfiguration: HarvestingStrategyConfiguration)
