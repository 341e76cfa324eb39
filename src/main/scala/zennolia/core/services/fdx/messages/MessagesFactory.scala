/*
 * Turns raw JSON text from the FDX channel into typed `Message` objects. `getMessageFromData`
 * first reads only the `messageType` field through `MessageTypeParser`, then passes that type and
 * the same text to `getMessageFromTypeAndData`. That method picks the matching spray-json format
 * from the imported protocols and parses the whole payload into the concrete message class. No
 * state is kept between calls, and every failure surfaces as a thrown exception rather than a
 * return value.
 */
package zennolia.core.services.fdx.messages

import zennolia.core.services.fdx.messages.FDXACKMessageProtocol._
import zennolia.core.services.fdx.messages.FDXClientSettingsMessageProtocol._
import zennolia.core.services.fdx.messages.FDXConnectionInviteMessageProtocol._
import zennolia.core.services.fdx.messages.FDXConnectionInviteConfirmNotificationProtocol._
import zennolia.core.services.fdx.messages.FDXConnectionLinkedNotificationProtocol._
import zennolia.core.services.fdx.messages.FDXConnectionsChangedMessageProtocol._
import zennolia.core.services.fdx.messages.FDXDeliveryMessageProtocol._
import zennolia.core.services.fdx.messages.FDXEndReportNotificationProtocol._
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.services.fdx.messages.FDXMessageTypeProtocol._
import zennolia.core.services.fdx.messages.FDXPingMessageProtocol._
import zennolia.core.services.fdx.messages.FDXPongMessageProtocol._
import zennolia.core.services.fdx.messages.FDXReportChatMessageProtocol._
import zennolia.core.services.fdx.messages.FDXServerTimeMessageProtocol._
import zennolia.core.services.fdx.messages.FDXUserChangedMessageProtocol._
import zennolia.core.services.fdx.messages.ReportStatusUpdateMessageProtocol._
import zennolia.core.services.fdx.messages.events.FDXReportUserEventMessage
import zennolia.core.services.fdx.messages.events.FDXReportUserEventMessageProtocol._
import spray.json._

/**
 * Holds just the type tag of an incoming message, so any full message object can be read into it
 * because the reader ignores fields it does not name.
 */
case class MessageTypeParser(messageType: FDXMessageType)

object MessageTypeParserProtocol extends DefaultJsonProtocol {
    /**
     * Needs the implicit `FDXMessageType` format brought in from `FDXMessageTypeProtocol`; a
     * missing or unreadable `messageType` field makes `convertTo` throw.
     */
    implicit val MessageTypeParserFormat =jsonFormat1(MessageTypeParser)
}
object MessagesFactory {

  /**
   * Each branch parses `messageData` from scratch and converts it with the format for that type;
   * malformed JSON or absent required fields throw spray-json exceptions.
   */
  def getMessageFromTypeAndData(fdxMessageType: FDXMessageType, messageData: String) : Message = {
    fdxMessageType match {
      case FDXMessageType.FDX_REPORT_STATUS_UPDATE_MESSAGE => messageData.parseJson.convertTo[FDXReportStatusUpdateMessage]
      case FDXMessageType.FDX_ACK_MESSAGE => messageData.parseJson.convertTo[ACKMessage]
      case FDXMessageType.FDX_SETTINGS => messageData.parseJson.convertTo[FDXClientSettingsMessage]
      case FDXMessageType.FDX_CONNECTIONS_CHANGED => messageData.parseJson.convertTo[FDXConnectionsChangedMessage]
      case FDXMessageType.FDX_CONNECTION_INVITE => messageData.parseJson.convertTo[FDXConnectionInviteNotification]
      case FDXMessageType.FDX_CONNECTION_INVITE_CONFIRM_NOTIFICATION => messageData.parseJson.convertTo[FDXConnectionInviteConfirmNotification]
      case FDXMessageType.FDX_USER_CHANGED => messageData.parseJson.convertTo[FDXUserChangedMessage]
      case FDXMessageType.FDX_DELIVERY => messageData.parseJson.convertTo[FDXDeliveryMessage]
      case FDXMessageType.FDX_SERVER_TIME => messageData.parseJson.convertTo[FDXServerTimeMessage]
      case FDXMessageType.FDX_REPORT_USER_EVENT => messageData.parseJson.convertTo[FDXReportUserEventMessage]
      case FDXMessageType.FDX_REPORT_CHAT_MESSAGE => messageData.parseJson.convertTo[FDXReportChatMessage]
      case FDXMessageType.FDX_CONNECTION_LINKED_NOTIFICATION => messageData.parseJson.convertTo[FDXConnectionLinkedNotification]
      case FDXMessageType.FDX_END_REPORT_NOTIFICATION => messageData.parseJson.convertTo[FDXEndReportNotification]
      case FDXMessageType.FDX_PING_MESSAGE => messageData.parseJson.convertTo[FDXPingMessage]
      case FDXMessageType.FDX_PONG_MESSAGE => messageData.parseJson.convertTo[FDXPongMessage]
      // Reached by any type value with no branch above; the exception text carries the raw payload
      // to help trace the message.
      case _ => throw new RuntimeException(s"error in getMessageFromTypeAndData while converting messages: $messageData")
    }
  }

  def getMessageFromData(messageData: String) : Message = {
    import MessageTypeParserProtocol._
    // First of two parses: only the type tag is extracted here and the parsed value is discarded.
    val messageType = messageData.parseJson.convertTo[MessageTypeParser].messageType
    // The same string is parsed again in full once its type is known.
    getMessageFromTypeAndData(messageType,messageData)
  }

}
