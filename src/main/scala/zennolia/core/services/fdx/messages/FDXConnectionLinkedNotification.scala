/*
 * Models the push-capable message telling recipients that a user was added to their connections,
 * and turns it into spray-json output. The case class carries the recipients, a payload with the
 * connection's user ID and phone number, and shared notification data. The companion protocol
 * object supplies the JSON formats that the instance's getJson relies on. cloneMessage re-targets
 * a message while keeping its identity.
 */
package zennolia.core.services.fdx.messages

import java.util.UUID

import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.base.LocalizedStrings
import zennolia.core.configuration.APIVersion
import spray.json._

case class ConnectionLinkedNotificationData(connectionUserID: Int, connectionPhoneNumber: String)

/**
 * Each new instance draws a fresh random messageID, while copy reuses the current one.
 */
case class FDXConnectionLinkedNotification(recipientsClientIDs: Option[List[String]],
                                           connectionLinkedNotificationMessageData: ConnectionLinkedNotificationData,
                                           notificationData: NotificationData,
                                           messageType: FDXMessageType = FDXMessageType.FDX_CONNECTION_LINKED_NOTIFICATION,
                                           messageID: String = UUID.randomUUID().toString,
                                           isSentPushNotification: Option[Boolean] = Some(false))
  extends Message {

  /**
   * Because copy keeps messageID, payload and type, a clone stays the same logical message and
   * only its recipients and push flag change.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXConnectionLinkedNotification = {
    this.copy(
      recipientsClientIDs = recipientsClientIDs,
      isSentPushNotification = isSentPushNotification
    )
  }

  def supportedVersion: APIVersion = APIVersion.v14

  override def getPushNotificationBody(locale: LocaleType) = {
    // The body is the title, a space, then the localized phrase; a title "Ana" gives "Ana "
    // followed by that phrase.
    notificationData.title.get + " " + LocalizedStrings.addedToConnections(locale)
  }

  override def getPushNotificationContent(locale: LocaleType): String = {
    LocalizedStrings.addedToConnections(locale)
  }

  // With a locale, the localized push content is put into the notification's message
  def getJson(localeOption: Option[LocaleType] = None): JsValue = {
    if (localeOption.isDefined) {
      // The localized copy leaves this instance's notificationData untouched.
      FDXConnectionLinkedNotificationProtocol.getJson(this.copy(
        notificationData = this.notificationData.copy(message = Some(getPushNotificationContent(localeOption.get)))))
    } else {
      FDXConnectionLinkedNotificationProtocol.getJson(this)
    }
  }
}

object FDXConnectionLinkedNotificationProtocol extends DefaultJsonProtocol {
  import NotificationDataProtocol._
  import FDXMessageTypeProtocol._
  implicit val ConnectionLinkedNotificationDataFormat: RootJsonFormat[ConnectionLinkedNotificationData] = jsonFormat2(ConnectionLinkedNotificationData)
  /**
   * The six fields become JSON keys, and spray-json's jsonFormat6 leaves out any field whose
   * Option is None.
   */
  implicit val FDXStartGuardingNotificationFormat: RootJsonFormat[FDXConnectionLinkedNotification] = jsonFormat6(FDXConnectionLinkedNotification)

  def getJson(fdxConnectionLinkedNotification: FDXConnectionLinkedNotification): JsValue = {
    fdxConnectionLinkedNotification.toJson
  }
}
