/*
 * Builds the FDX message for a report-user event and the localized text shown for it. The case
 * class holds the event, the recipients and the notification data. Its reporting phrase comes from
 * the authority symbol when one is present, or else from an organization name that
 * translateAndClone fills in from a map of names. getJson serializes the message as it is, or it
 * first writes the localized phrase into the notification message and then hands the copy to the
 * spray-json format in the protocol object.
 */
package zennolia.core.services.fdx.messages.events

import zennolia.core.base.LocalizedStrings
import zennolia.core.configuration.APIVersion
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.exceptions.OrganizationIDNotFoundException
import zennolia.core.model.organization.OrganizationUtils
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.model.user.event.ReportUserEvent
import zennolia.core.services.fdx.messages._
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.services.fdx.messages.FDXMessageTypeProtocol._
import zennolia.core.services.fdx.messages.NotificationDataProtocol.NotificationDataFormat
import zennolia.core.view.protocol.CommonProtocol.ReportUserEventFormat
import spray.json._

object FDXReportUserEvent {
  /**
   * Joins the localized "reporting to" prefix and the organization name with one space; the name
   * is used exactly as passed and is not localized here.
   */
  def getReportingMessageStringByOrganizationName(locale: LocaleType, organizationName: String): String = {
    s"${LocalizedStrings.instantReportingTo(locale)} $organizationName"
  }

  /**
   * Both parts are localized here: the prefix, and the display text that LocalizedStrings gives
   * the authority symbol for this locale.
   */
  def getReportingMessageStringByAuthoritySymbol(locale: LocaleType, authoritySymbol: String): String = {
    s"${LocalizedStrings.instantReportingTo(locale)} ${LocalizedStrings.reportingAuthority(authoritySymbol, locale)}"
  }
}

import FDXReportUserEvent._

case class FDXReportUserEventMessage(recipientsClientIDs: Option[List[String]],
                                     reportUserEvent: ReportUserEvent,
                                     messageID: String,
                                     notificationData: NotificationData,
                                     messageType: FDXMessageType = FDXMessageType.FDX_REPORT_USER_EVENT,
                                     isSentPushNotification: Option[Boolean] = Some(false),
                                     organizationNameOption: Option[String] = None) extends UserEventMessage with NotificationMessage {

  def supportedVersion: APIVersion = APIVersion.v14

  /**
   * Returns a copy in which only the recipients and the push flag change; messageID, the event and
   * the organization name are carried over.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXReportUserEventMessage = {
    this.copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)
  }

  /**
   * An authority symbol wins over an organization name, and with neither the result is empty. An
   * empty result makes the push body just the sender name followed by a space.
   */
  def getReportingString(locale: LocaleType): String = {
    this.reportUserEvent.reportUserEventData.authority.authoritySymbol match {
      case Some(authoritySymbol) =>
        getReportingMessageStringByAuthoritySymbol(locale, authoritySymbol)
      case _ =>
        this.organizationNameOption match {
          case Some(organizationName) =>
            getReportingMessageStringByOrganizationName(locale, organizationName)
          case _ => ""
        }
    }
  }

  override def getPushNotificationBody(locale: LocaleType): String = {
    s"${reportUserEvent.reportUserEventData.senderName} ${getReportingString(locale)}"
  }

  /**
   * With a locale, the phrase replaces notificationData.message on a copy before serializing, so
   * this instance stays unchanged; with no locale, the stored notification data goes out
   * untouched.
   */
  def getJson(localeOption: Option[LocaleType] = None): JsValue = {
    localeOption match {
      case Some(locale) =>
        val message = getReportingString(locale)
        val notificationUpdated = this.notificationData.copy(message=Some(message))
        FDXReportUserEventMessageProtocol.getJson(this.copy(notificationData=notificationUpdated))
      case _ => FDXReportUserEventMessageProtocol.getJson(this)
    }
  }

  override def getSenderID(): Some[String] = Some(this.reportUserEvent.reportUserEventData.senderID)

  override def getPushNotificationContent(locale: LocaleType): String = getReportingString(locale)

  // Neither an authority symbol nor an organization name is known yet, so the name has to be resolved
  override def isDynamicResourceRequired(): Boolean = this.reportUserEvent.reportUserEventData.authority.authoritySymbol.isEmpty &&
    this.organizationNameOption.isEmpty

  @throws(classOf[Exception])
  @throws(classOf[OrganizationIDNotFoundException])
  override def translateAndClone(localeOption: Option[LocaleType], organizationsNames: Map[Int, Map[String, Map[String, String]]]): Message = {
    // Stores the looked-up name so that getReportingString can fall back to it when the event has
    // no authority symbol; any exception from the lookup propagates to the caller.
    this.copy(organizationNameOption = Some(OrganizationUtils.translateOrganizationName(
      this.reportUserEvent.reportUserEventData.authority.organizationID,
      localeOption,
      organizationsNames)))
  }
}

object FDXReportUserEventMessageProtocol extends DefaultJsonProtocol {
  /**
   * jsonFormat7 maps the seven constructor fields by name, so a change to the fields needs the
   * matching arity and formats for the new types.
   */
  implicit val FDXReportUserEventMessageFormat: RootJsonFormat[FDXReportUserEventMessage] =
    jsonFormat7(FDXReportUserEventMessage)

  def getJson(fdxReportUserEventMessage: FDXReportUserEventMessage): JsValue = {
    fdxReportUserEventMessage.toJson
  }
}
