/*
 * Wraps a FullRecord as the sole payload of a publish request.
 */
package zennolia.core.model.records

case class PublishRecordRequest(fullRecord: FullRecord)
