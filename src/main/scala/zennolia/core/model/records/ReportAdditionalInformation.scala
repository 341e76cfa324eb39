/*
 * Record pairing a record ID with an optional chat conversation and description.
 */
package zennolia.core.model.records

case class ReportAdditionalInformation(recordID: String, reportChatConversation: Option[ReportChatConversation], reportDescription: Option[String])
