package zennolia.core.services.fdx.messages

import java.util.UUID

import zennolia.core.base.LocalizedStrings
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.configuration.APIVersion
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.services.fdx.messages.NotificationDataProtocol.NotificationDataFormat
import spray.json.{DefaultJsonProtocol, JsValue, RootJsonFormat, enrichAny}

/********************************************************* FDX CONNECTION INVITE CONFIRM NOTIFICATION *********************************************************/

/**
  * FDX connection invite confirm notification data
  *
  * @param connectionUserID      Connection user ID
  * @param connectionPhoneNumber Connection phone number
  */
case class FDXConnectionInviteConfirmNotificationData
(
  connectionUserID: Int,
  connectionPhoneNumber: String
)

/**
  * FDX connection invite confirm notification
  * @param recipientsClientIDs                       Recipients clients ID's
  * @param fdxConnectionInviteConfirmNotificationData FDX connection invite confirm notification data
  * @param notificationData                           Notification data
  * @param messageType                                Message type
  * @param messageID                                  Message ID
  * @param isSentPushNotification                     Is sent push notification
  */
case class FDXConnectionInviteConfirmNotification
(
  recipientsClientIDs: Option[List[String]],
  fdxConnectionInviteConfirmNotificationData: FDXConnectionInviteConfirmNotificationData,
  notificationData: NotificationData,
  messageType: FDXMessageType = FDXMessageType.FDX_CONNECTION_INVITE_CONFIRM_NOTIFICATION,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = Some[Boolean](false)
) extends Message {

  /**
    * Clone message
    *
    * @param recipientsClientIDs     Recipients clients ID's
    * @param isSentPushNotification  Is sent push notification
    * @return                        Message clone
    */
  override def cloneMessage(recipientsClientIDs: Option[List[String]],
                            isSentPushNotification: Option[Boolean]): FDXConnectionInviteConfirmNotification =
    // copy keeps messageID and all payload fields, so every clone shares the original's message
    // ID; only recipients and the push flag change.
    this.copy(
      recipientsClientIDs = recipientsClientIDs,
      isSentPushNotification = isSentPushNotification
    )

  /**
    * Get supported version
    *
    * @return Supported version
    */
  override def supportedVersion: APIVersion = APIVersion.v14

  /**
    * Get push notification body
    *
    * @param locale Locale
    * @return       Push notification body
    */
  override def getPushNotificationBody(locale: LocaleType): String =
    // title must be defined here, since .get throws NoSuchElementException when it is None.
    s"${notificationData.title.get} ${LocalizedStrings.approvedConnectionRequest(locale)}"

  /**
    * Returns push notification content
    *
    * @param locale  Device locale
    * @return        Push notification content
    */
  override def getPushNotificationContent(locale: LocaleType): String =
    LocalizedStrings.approvedConnectionRequest(locale)

  /**
    * Get FDX connection invite confirm as JSON, with a localized notification message when a locale is given
    *
    * @param localeOption Locale option
    * @return             FDX connection invite confirm as JSON
    */
  override def getJson(localeOption: Option[LocaleType] = None): JsValue = {
    localeOption match {
      case Some(locale) =>
        val notificationDataUpdated =
          notificationData.copy(message = Some(LocalizedStrings.approvedConnectionRequest(locale)))
        // The localized message goes into a copy, so this instance's notificationData stays
        // unchanged for later calls with other locales.
        FDXConnectionInviteConfirmNotificationProtocol.getJson(this.copy(notificationData = notificationDataUpdated))

      // Without a locale, notificationData is serialized exactly as stored, including whatever
      // message it already holds.
      case None =>
        FDXConnectionInviteConfirmNotificationProtocol.getJson(this)
    }
  }

}

/**
  * FDX connection invite confirm notification protocol
  */
object FDXConnectionInviteConfirmNotificationProtocol extends DefaultJsonProtocol {

  implicit val FDXConnectionInviteConfirmNotificationDataFormat: RootJsonFormat[FDXConnectionInviteConfirmNotificationData] =
    // This val must stay above the message format, because object vals initialize in order and
    // jsonFormat6 below captures this implicit; declared later, it would still be null there.
    jsonFormat2(FDXConnectionInviteConfirmNotificationData)
  implicit val FDXConnectionInviteConfirmNotificationFormat: RootJsonFormat[FDXConnectionInviteConfirmNotification] = {
    // Kept local so the FDXMessageType format serves only the messageType field and is not
    // exported as an implicit of this object.
    implicit val messageTypeFormat: RootJsonFormat[FDXMessageType] = FDXMessageTypeProtocol.FDXMessageTypeFormat
    // The arity must match the case class's six fields. Default parameter values are not applied
    // when reading, so messageID and messageType must be present in incoming JSON.
    jsonFormat6(FDXConnectionInviteConfirmNotification)
  }

  /**
    * Get FDX connection invite confirm notification as JSON
    *
    * @param fdxConnectionInviteConfirmNotification FDX connection invite confirm notification
    * @return                                       FDX connection invite confirm notification as JSON
    */
  def getJson(fdxConnectionInviteConfirmNotification: FDXConnectionInviteConfirmNotification): JsValue =
    fdxConnectionInviteConfirmNotification.toJson
}
