/*
 * Models a user event for a report sent to an authority, carrying sender, report, authority
 * contact and time, and serializes it to JSON through the imported protocol format.
 */
package zennolia.core.model.user.event

import org.joda.time.DateTime
import zennolia.core.model.report.Report
import zennolia.core.model.report.ReportType.ReportType
import zennolia.core.model.user.event.UserEventType.UserEventType
import zennolia.core.view.protocol.CommonProtocol
import spray.json.JsValue

case class Authority(authoritySymbol: Option[String], phoneNumber: String, reportType: ReportType, organizationID: Option[Int])

case class ReportUserEventData(senderName: String, senderID: String, report: Report, authority: Authority, timestamp: DateTime)

case class ReportUserEvent(
  userEventID: String,
  userID: Int,
  userEventType: UserEventType,
  reportUserEventData: ReportUserEventData
  ) extends UserEvent {

  import spray.json._
  import CommonProtocol.ReportUserEventFormat

  /**
   * toJson needs the imported ReportUserEventFormat in scope, or this will not compile.
   */
  override def getJson: JsValue = this.toJson

  /**
   * The event has no timestamp field of its own and reuses the report data's.
   */
  override def getUserEventTimestamp: DateTime = reportUserEventData.timestamp

}
