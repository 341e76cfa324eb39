/*
 * Defines a chat message about a report, tied to API version 13, and serialises it to JSON with
 * spray-json. The same data feeds three outputs: the full JSON, an APN text and a GCM request
 * body. `cloneMessage` makes copies that keep the ID but change the recipients or the push flag.
 */
package zennolia.core.services.fdx.messages

import java.util.UUID

import org.joda.time.DateTime
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.services.fdx.messages.FDXMessageTypeProtocol._
import zennolia.core.services.fdx.messages.PushNotificationMessageProtocol.{GCMNotificationPayload, GCMRequest}
import spray.json._
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.configuration.APIVersion
import zennolia.core.view.protocol.CommonProtocol._

case class ReportChatMessageData(
  reportID : Long,
  senderClientID : String,
  senderName    : String,
  content : String,
  timestamp : Option[DateTime] = Some(DateTime.now)
  )

case class FDXReportChatMessage(
    recipientsClientIDs:Option[List[String]],
    reportChatMessageData: ReportChatMessageData,
    messageType       : FDXMessageType = FDXMessageType.FDX_REPORT_CHAT_MESSAGE,
    messageID         : String         = UUID.randomUUID().toString,
    isSentPushNotification: Option[Boolean] = Some(false)

  ) extends Message {

  def supportedVersion: APIVersion = APIVersion.v13

  def cloneMessage(recipientsClientIDs:Option[List[String]], isSentPushNotification: Option[Boolean]): FDXReportChatMessage =
    // Passes `messageID` and `messageType` through, so the copy keeps the same identity and only
    // the recipients and push flag differ.
    FDXReportChatMessage(recipientsClientIDs, reportChatMessageData, messageType, messageID, isSentPushNotification)

  def getJson(localeOption:Option[LocaleType] = None): JsValue =
    FDXReportChatMessageProtocol.getJson(this)

  override def getSenderID(): Some[String] = Some(reportChatMessageData.senderClientID)

  override def getPushNotificationContent(locale: LocaleType): String =
    // The locale is ignored, and only the raw content is returned, without the sender prefix the
    // APN text adds.
    reportChatMessageData.content

  override def getAPNMessage( localeOption:Option[LocaleType] = None): String =
    reportChatMessageData.senderName + ": " + reportChatMessageData.content

  override def getGCMMessageJson(pushNotificationToken:String, localeOption:Option[LocaleType] = None): JsValue =
    FDXReportChatMessageProtocol.getGCMMessageJson(this, pushNotificationToken, reportChatMessageData.senderName)

}

object FDXReportChatMessageProtocol extends DefaultJsonProtocol {

  /**
   * This must stay above the next format, because the implicit vals initialise in order and the
   * outer format needs this one.
   */
  implicit val ReportChatMessageDataFormat = jsonFormat5(ReportChatMessageData)
  implicit val FDXReportChatMessageFormat = jsonFormat5(FDXReportChatMessage)

  def getJson(fdxReportChatMessage: FDXReportChatMessage): JsValue =
    fdxReportChatMessage.toJson

  def getGCMMessageJson(fdxReportChatMessage: FDXReportChatMessage, to:String, senderName: String): JsValue = {
    // With sender "Ann" and content "hi", `message` becomes "Ann: hi" while `content` stays "hi".
    val notificationPayload = GCMNotificationPayload(
      message     = senderName + ": " + fdxReportChatMessage.reportChatMessageData.content,
      jsonMessage = fdxReportChatMessage.getJsonAsString(),
      content     = fdxReportChatMessage.reportChatMessageData.content
    )
    val gcmRequest = GCMRequest(
      to              = to,
      data            = notificationPayload
     )
    gcmRequest.toJson
  }
}
