/*
 * Models a connection-invite message for clients and serializes it with spray-json. The case class
 * carries recipients, invite details and display data, and defaults its type, a fresh random ID
 * and a push-sent flag of false. getJson can localize the message text on a copy before the
 * protocol object below serializes it.
 */
package zennolia.core.services.fdx.messages

import java.util.UUID

import zennolia.core.base.LocalizedStrings
import zennolia.core.configuration.APIVersion
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.services.fdx.messages.FDXMessageTypeProtocol.FDXMessageTypeFormat
import zennolia.core.services.fdx.messages.NotificationDataProtocol.NotificationDataFormat
import spray.json._

case class ConnectionInviteData(connectionUserID: Int, connectionPhoneNumber: String)

case class FDXConnectionInviteNotification(

  recipientsClientIDs: Option[List[String]],
  connectionInviteData: ConnectionInviteData,
  notificationData: NotificationData,

  messageType: FDXMessageType = FDXMessageType.FDX_CONNECTION_INVITE,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = Some(false)

) extends Message {

  /**
   * Copies every other field, including messageID, so the clone keeps the same ID while getting
   * new recipients and push flag.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]],
                   isSentPushNotification: Option[Boolean]): FDXConnectionInviteNotification = {

    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)
  }

  def supportedVersion: APIVersion = APIVersion.v14

  override def getPushNotificationBody(locale: LocaleType): String = {

    // The title must be set, since Option.get throws on None.
    s"${notificationData.title.get} ${LocalizedStrings.sentConnectionRequest(locale)}"
  }

  override def getPushNotificationContent(locale: LocaleType): String = {

    LocalizedStrings.sentConnectionRequest(locale)
  }

  override def getJson(localeOption: Option[LocaleType] = None): JsValue = {

    localeOption match {

      case Some(locale) =>

        // Only the copy passed to the serializer gets the localized text; this instance keeps its
        // original message.
        val notificationDataUpdated = notificationData.copy(message = Some(LocalizedStrings.sentConnectionRequest(locale)))

        FDXConnectionInviteMessageProtocol.getJson(this.copy(notificationData = notificationDataUpdated))

      case None =>

        FDXConnectionInviteMessageProtocol.getJson(this)
    }
  }
}

object FDXConnectionInviteMessageProtocol extends DefaultJsonProtocol {

  /**
   * This must be declared before the format on the next line, because jsonFormat6 takes it when
   * that val initializes; in the reverse order it would still be null.
   */
  implicit val ConnectionInviteDataFormat = jsonFormat2(ConnectionInviteData)
  /**
   * The arity 6 matches the six constructor fields in order, so adding a field requires changing
   * it. Fields that are None are left out of the JSON.
   */
  implicit val FDXConnectionInviteMessageFormat = jsonFormat6(FDXConnectionInviteNotification)

  def getJson(fdxConnectionInviteMessage: FDXConnectionInviteNotification): JsValue = {

    fdxConnectionInviteMessage.toJson
  }
}
