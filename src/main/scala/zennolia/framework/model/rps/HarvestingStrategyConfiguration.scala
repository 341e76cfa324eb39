/*
 * Immutable settings for harvesting: a required strategy type plus optional tuning values, each
 * defaulting to None so callers pass only what applies.
 */
package zennolia.framework.model.rps

import zennolia.framework.model.rps.HarvestingStrategyType.HarvestingStrategyType

/**
 * Only the strategy type has no default, and case-class copy lets callers change single fields.
 */
case class HarvestingStrategyConfiguration(harvestingStrategyType: HarvestingStrategyType,
                                           activeOnlyIfZennoliaOrganization: Option[Boolean] = None,
                                           fingerprintScanCycle: Option[Long] = None,
                                           //Number of scan per cycle
                                           numberOfScansPerCycle: Option[Int] = None,
                                           distanceFromAddressIDTrigger: Option[Int] = None)
