/*
 * Result value pairing a Boolean status flag with a list of FullRecord entries.
 */
package zennolia.core.model.records

case class GetCNCRecordsResult(status: Boolean, fullRecords: List[FullRecord])
