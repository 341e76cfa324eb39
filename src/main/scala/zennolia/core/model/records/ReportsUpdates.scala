/*
 * Carries a record ID with optional lists of user locations, event locations and video qualities.
 */
package zennolia.core.model.records

case class ReportsUpdates(recordID: String, userLocations: Option[List[AdvancedLocation]], eventLocations: Option[List[AdvancedLocation]], videoQualities: Option[List[Float]])
