/*
 * Models a notification that a report's status changed, carrying the report ID, new status and
 * optional operator ID, plus optional recipient client IDs and a push-notification flag. The
 * companion protocol object turns it into JSON with spray-json formats. cloneMessage re-addresses
 * the same payload and messageID to other recipients.
 */
package zennolia.core.services.fdx.messages

import java.util.UUID

import zennolia.core.configuration.APIVersion
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.model.report.ReportStatus.ReportStatus
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.view.protocol.CommonProtocol.ReportStatusFormat
import spray.json.{DefaultJsonProtocol, JsValue, RootJsonFormat}

case class FDXReportStatusUpdateMessageData(
                                                reportID: Long,
                                                reportStatus: ReportStatus,
                                                operatorID: Option[String]
                                              )

case class FDXReportStatusUpdateMessage(
                                          recipientsClientIDs: Option[List[String]],
                                          reportStatusUpdateMessageData: FDXReportStatusUpdateMessageData,
                                          messageType: FDXMessageType = FDXMessageType.FDX_REPORT_STATUS_UPDATE_MESSAGE,
                                          messageID: String = UUID.randomUUID().toString,
                                          isSentPushNotification: Option[Boolean] = None
                                        ) extends Message {

  def cloneMessage(
                    recipientsClientIDs: Option[List[String]],
                    isSentPushNotification: Option[Boolean]
                  ): FDXReportStatusUpdateMessage = copy(
    recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification
  )

  def supportedVersion: APIVersion = APIVersion.v13

  /**
   * The locale is ignored, so every locale yields the same JSON.
   */
  def getJson(localeOption: Option[LocaleType] = None): JsValue = ReportStatusUpdateMessageProtocol.getJson(this)

}

object ReportStatusUpdateMessageProtocol extends DefaultJsonProtocol {

  import FDXMessageTypeProtocol._
  import spray.json._

  /**
   * Declared before the message format, which needs it as an implicit; object vals initialize top
   * to bottom.
   */
  implicit val ReportStatusUpdateMessageDataFormat: RootJsonFormat[FDXReportStatusUpdateMessageData] =
    jsonFormat3(FDXReportStatusUpdateMessageData)

  implicit val ReportStatusUpdateMessageFormat: RootJsonFormat[FDXReportStatusUpdateMessage] =
    // Keys follow the field names, and None-valued options are left out of the output.
    jsonFormat5(FDXReportStatusUpdateMessage)

  def getJson(reportStatusUpdateMessage: FDXReportStatusUpdateMessage): JsValue =
    reportStatusUpdateMessage.toJson
}
