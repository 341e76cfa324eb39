/*
 * Immutable request value carrying one cncID and a timeOffsetMillis given in milliseconds.
 */
package zennolia.core.model.records

case class GetCNCRecordsRequest(cncID: String, timeOffsetMillis: Long)
