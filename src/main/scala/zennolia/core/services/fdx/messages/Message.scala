package zennolia.core.services.fdx.messages

import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.exceptions.OrganizationIDNotFoundException
import zennolia.core.model.user.LocaleType
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import spray.json._

/**
  * All messages must extend this trait
  */
trait Message {

  /**
   * None makes getFirstRecipientClientID throw; cloneMessage can fill it in later.
   */
  def recipientsClientIDs: Option[List[String]]

  def messageType: FDXMessageType

  // unique ID of the message
  def messageID: String

  def isSentPushNotification: Option[Boolean]

  def getJson(localeOption: Option[LocaleType] = None): JsValue

  /**
    * @return which (most recent) version this class supports
    */
  def supportedVersion: APIVersion

  // called when the message is sent with a push notification; an override only method
  def getPushNotificationBody(locale: LocaleType): String = ???

  /**
   * Like the body, this throws NotImplementedError unless overridden. getGCMMessageJson calls
   * both, so a message sent over GCM must override both.
   */
  def getPushNotificationContent(locale: LocaleType): String = ???

  // craft APNS message
  def getAPNMessage(localeOption: Option[LocaleType] = None): String = {
    // The locale is resolved once so the direction prefix and the body use the same locale.
    val locale = LocaleType.getLocale(localeOption)
    s"${LocaleType.getDirectionString(locale)}${getPushNotificationBody(locale)}"
  }

  // craft GCM request json
  def getGCMMessageJson(pushNotificationToken: String, localeOption: Option[LocaleType] = None): JsValue = {
    val locale = LocaleType.getLocale(localeOption)

    import PushNotificationMessageProtocol.{GCMNotificationPayload, GCMRequest, GCMRequestFormat}
    // The data field carries the whole message JSON built from the caller's localeOption, not from
    // the resolved locale.
    val notificationPayload = GCMNotificationPayload(
      s"${LocaleType.getDirectionString(locale)}${getPushNotificationBody(locale)}",
      getJsonAsString(localeOption),
      s"${LocaleType.getDirectionString(locale)}${getPushNotificationContent(locale)}"
    )

    GCMRequest(pushNotificationToken, notificationPayload).toJson
  }

  /**
   * Used to fill in missing fields of an already fetched message
   * @param recipientsClientIDs fill the recipients
   * @param isSentPushNotification fill the push flag
   */
  def cloneMessage(
    recipientsClientIDs: Option[List[String]] = recipientsClientIDs,
    isSentPushNotification: Option[Boolean] = isSentPushNotification
  ): Message

  /**
   * Compact form with no whitespace, as embedded in the GCM data field.
   */
  def getJsonAsString(localeOption: Option[LocaleType] = None): String = {
    getJson(localeOption).compactPrint
  }

  /**
   * Helper method returning the first recipient client ID
   */
  def getFirstRecipientClientID(): String = recipientsClientIDs match {
    // An empty list still throws, from head, with a different exception than below.
    case Some(list) => list.head
    case None => throw new Exception("no recipient client ID")
  }

  /**
   * the default behavior is to return no sender ID, override this if you want to allow filtering by sender
   * @return an option to the sender user ID
   */
  def getSenderID(): Option[String] = None

  /**
   * The default behaviour is that a message is not required to hold dynamic resource(s).
   * @return returns if the message holds dynamic resource(s)
   */
  def isDynamicResourceRequired(): Boolean = false

  /**
   * This method is called with messages who didn't support the user's version
   *
   * @throws zennolia.core.exceptions.OrganizationIDNotFoundException if the organizationsNames doesn't include this orgID
   * @return a translated message to send to the client
   */
  @throws[Exception](classOf[Exception])
  @throws[OrganizationIDNotFoundException](classOf[OrganizationIDNotFoundException])
  def translateAndClone(
    localeOption: Option[LocaleType],
    organizationsNames: Map[Int, Map[String, Map[String, String]]]
  ): Message = ???
}
