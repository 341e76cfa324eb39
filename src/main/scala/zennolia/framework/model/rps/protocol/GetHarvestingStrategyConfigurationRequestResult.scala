/*
 * Immutable result record that pairs a boolean status flag with one
 * HarvestingStrategyConfiguration; as a case class it has structural equality and copy.
 */
package zennolia.framework.model.rps.protocol

import zennolia.framework.model.rps.HarvestingStrategyConfiguration

case class GetHarvestingStrategyConfigurationRequestResult(
                                                            status: Boolean,
                                                            harvestingStrategyConfiguration: HarvestingStrategyConfiguration
                                                          )
