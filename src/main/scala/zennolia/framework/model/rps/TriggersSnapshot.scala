/*
 * Immutable record holding a harvesting strategy, a causing trigger type, four per-trigger
 * durations, a float distance and a Joda capture time, with every field optional.
 */
package zennolia.framework.model.rps

import org.joda.time.DateTime
import zennolia.framework.model.rps.HarvestingStrategyType.HarvestingStrategyType
import zennolia.framework.model.rps.TriggerType.TriggerType

/**
 * Case-class equality compares all nine fields, so two snapshots that differ only in id are
 * unequal.
 */
case class TriggersSnapshot(id: Option[Long],
                            harvestingStrategyType: Option[HarvestingStrategyType],
                            causingTriggerType: Option[TriggerType],
                            wifiConnectedDuration: Option[Long],
                            deviceStillDuration: Option[Long],
                            chargingDuration: Option[Long],
                            deviceNonInteractiveDuration: Option[Long],
                            distanceFromAddressID: Option[Float],
                            deviceCaptureTime: Option[DateTime])
