/*
 * Models the notification sent when a report ends and renders its localized text and JSON.
 * getMessage builds the text from the authority symbol if there is one, otherwise from
 * organizationNameOption, and otherwise returns an empty string. translateAndClone fills
 * organizationNameOption, so calling it before getMessage lets the organization branch produce
 * text. getJson can put the localized text into notificationData before spray-json serializes it
 * through the formats in FDXEndReportNotificationProtocol.
 */
package zennolia.core.services.fdx.messages

import java.util.UUID

import spray.json._
import zennolia.core.base.LocalizedStrings
import zennolia.core.configuration.APIVersion
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.exceptions.OrganizationIDNotFoundException
import zennolia.core.model.organization
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.model.user.event.Authority
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.services.fdx.messages.FDXMessageTypeProtocol.FDXMessageTypeFormat
import zennolia.core.services.fdx.messages.NotificationDataProtocol.NotificationDataFormat
import zennolia.core.view.protocol.CommonProtocol._

case class EndReportNotificationData(reportID: Long, authority: Authority)

/**
 * messageID defaults to a fresh random UUID per construction, while copy reuses the current value,
 * so clones keep the same ID.
 */
case class FDXEndReportNotification(recipientsClientIDs: Option[List[String]],
                                    endReportNotificationData: EndReportNotificationData,
                                    notificationData: NotificationData,
                                    messageID: String = UUID.randomUUID().toString,
                                    messageType: FDXMessageType = FDXMessageType.FDX_END_REPORT_NOTIFICATION,
                                    isSentPushNotification: Option[Boolean] = Some(false),
                                    organizationNameOption: Option[String] = None
                                   ) extends NotificationMessage {
  def supportedVersion: APIVersion = APIVersion.v13

  /**
   * Only the recipients and the push flag change; messageID and all other fields carry over.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXEndReportNotification =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  /**
   * Precedence is authority symbol first, then the organization name, so a set symbol hides any
   * translated organization name.
   */
  def getMessage(locale: LocaleType): String = {
    endReportNotificationData.authority.authoritySymbol match {
      case Some(authoritySymbol) =>
        LocalizedStrings.endReport(
          authoritySymbol,
          reportID = endReportNotificationData.reportID,
          locale = locale
        )
      case None =>
        organizationNameOption match {
          case Some(organizationName) =>
            LocalizedStrings.endReportOfOrganization(
              organizationName,
              reportID = endReportNotificationData.reportID,
              locale = locale
            )
          // Neither source is available, so the text is empty.
          case None =>
            ""
        }
    }
  }

  override def getPushNotificationBody(locale: LocaleType): String = getMessage(locale)

  /**
   * Without a locale, notificationData is serialized as stored; with one, a localized copy is
   * serialized and this instance stays unchanged.
   */
  def getJson(localeOption: Option[LocaleType] = None): JsValue = {
    localeOption match {
      case Some(locale) =>
        val message = getMessage(locale)
        val notificationUpdated = notificationData.copy(message = Some(message))
        FDXEndReportNotificationProtocol.getJson(
          copy(notificationData = notificationUpdated)
        )
      case None =>
        FDXEndReportNotificationProtocol.getJson(this)
    }
  }

  override def getPushNotificationContent(locale: LocaleType): String = {
    getMessage(locale)
  }

  /**
   * True in exactly the case where getMessage falls through to the empty string.
   */
  override def isDynamicResourceRequired(): Boolean = {
    (endReportNotificationData.authority.authoritySymbol.isEmpty && organizationNameOption.isEmpty)
  }

  /**
   * Always replaces organizationNameOption, even if one was already set.
   */
  @throws[Exception]
  @throws[OrganizationIDNotFoundException]
  override def translateAndClone(localeOption: Option[LocaleType],
                                 organizationsNames: Map[Int, Map[String, Map[String, String]]]): Message = {
    val organizationName =
      organization.OrganizationUtils.translateOrganizationName(
        endReportNotificationData.authority.organizationID, localeOption, organizationsNames
      )
    copy(
      organizationNameOption = Some(organizationName)
    )
  }
}

object FDXEndReportNotificationProtocol extends DefaultJsonProtocol {
  implicit val EndReportNotificationDataFormat: RootJsonFormat[EndReportNotificationData] = jsonFormat2(EndReportNotificationData)
  /**
   * jsonFormat7 must match the seven constructor fields in order, and it relies on the imported
   * implicit formats for the field types.
   */
  implicit val FDXEndReportNotificationMessageFormat: RootJsonFormat[FDXEndReportNotification] = jsonFormat7(FDXEndReportNotification)

  def getJson(fdxEndReportNotificationMessage: FDXEndReportNotification): JsValue =
    fdxEndReportNotificationMessage.toJson
}
