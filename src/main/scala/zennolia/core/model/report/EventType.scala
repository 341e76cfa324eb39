/*
 * Scala Enumeration of event categories, with UNKNOWN as the last value.
 */
package zennolia.core.model.report

object EventType extends Enumeration {
  type EventType = Value
  val INFRASTUCTURE, PATROL, SANITATION, VANDALISM, UNKNOWN = Value
}
