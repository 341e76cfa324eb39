/*
 * Wraps an optional sequence of FDX report chat messages.
 */
package zennolia.core.model.records

import zennolia.core.services.fdx.messages.FDXReportChatMessage

case class ReportChatConversation(reportChatMessages: Option[Seq[FDXReportChatMessage]])
