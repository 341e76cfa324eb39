/*
 * Defines the spray-json formats that Akka HTTP uses to marshal the record, report, user,
 * media-link and request/result case classes to and from JSON. Each implicit value is built from
 * the case class companion and becomes available wherever this object's members are imported.
 */
package zennolia.core.model.records

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import spray.json.DefaultJsonProtocol

/**
 * Mixing in SprayJsonSupport lets Akka HTTP routes use these formats directly for entity
 * marshalling and unmarshalling.
 */
object RecordServiceProtocol extends SprayJsonSupport with DefaultJsonProtocol {

  import zennolia.core.view.protocol.CommonProtocol.{CPEUserFormat, DateJsonFormat, EventStateTypeFormat, EventTypeFormat, ReportClientTypeFormat, ReportStatusFormat, ReportTypeFormat, ResolutionTypeFormat, StateTypeFormat, UserExtraDataFormat, UserFormat}
  import zennolia.core.model.records.AdvancedLocationProtocol.AdvancedLocationFormat
  import zennolia.core.services.fdx.messages.FDXReportChatMessageProtocol.FDXReportChatMessageFormat

  /**
   * The jsonFormatN arity must equal the case class's parameter count, so adding a field means
   * changing the number.
   */
  implicit val ReportChatConversationFormat = jsonFormat1(ReportChatConversation)
  implicit val ReportAdditionalInformationFormat = jsonFormat3(ReportAdditionalInformation)
  implicit val ReportsUpdatesFormat = jsonFormat4(ReportsUpdates)
  /**
   * Being vals, formats are initialised top to bottom, so a format needed inside a later one must
   * stay above it.
   */
  implicit val ReportFormat = jsonFormat14(Report)
  implicit val ReportsStatisticsFormat = jsonFormat5(ReportsStatistics)
  implicit val RecordFormat = jsonFormat6(Record)
  implicit val FullUserFormat = jsonFormat2(FullUser)
  implicit val FullRecordFormat = jsonFormat3(FullRecord)

  implicit val PublishRecordRequestFormat = jsonFormat1(PublishRecordRequest)

  implicit val GetMediaLinkRequestFormat = jsonFormat2(GetMediaLinkRequest)
  implicit val GetMediaLinkRequestResultFormat = jsonFormat2(GetMediaLinkRequestResult)

  implicit val RequestFailureFormat = jsonFormat3(RequestFailure)

  implicit val GetCNCRecordsRequestFormat = jsonFormat2(GetCNCRecordsRequest)
  implicit val GetCNCRecordsResultFormat = jsonFormat2(GetCNCRecordsResult)
}
