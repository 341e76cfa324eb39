/*
 * Checks that the JSON formats in CommonProtocol turn the sample domain objects and user events
 * into JSON and back without change. The tests also pin parts of the wire shape: enum fields, the
 * Joda time and the userEventType field that decides how an event is read back. roundTrip is the
 * shared check, and equality after the trip is the pass condition.
 */
package zennolia.core.view.protocol

import org.junit.Assert._
import org.junit.Test
import spray.json._
import zennolia.core.CoreSamples._
import zennolia.core.model.report.ReportType
import zennolia.core.model.user.event._
import zennolia.core.view.protocol.CommonProtocol._

import scala.util.Try

class CommonProtocolTest {

  /**
   * Goes through the printed compact string and a fresh parse, not just the JsValue, so a format
   * passes only if what it writes survives text output and can be read again into an equal value.
   */
  def roundTrip[T: JsonFormat](value: T): T = value.toJson.compactPrint.parseJson.convertTo[T]

  @Test def domainFormatsRoundTrip(): Unit = {
    assertEquals(report, roundTrip(report))
    assertEquals(fullReport, roundTrip(fullReport))
    assertEquals(user, roundTrip(user))
    assertEquals(cpeUser, roundTrip(cpeUser))
    assertEquals(cncConfiguration, roundTrip(cncConfiguration))
    assertEquals(operatorConfiguration, roundTrip(operatorConfiguration))
    assertEquals(deviceInfo, roundTrip(deviceInfo))

    // enums travel as their ids, a report type and a user type are also read by name
    assertEquals(JsString("CADET"), cpeUser.toJson.asJsObject.fields("cpeUserRole"))
    assertEquals(JsNumber(report.reportType.get.id), report.toJson.asJsObject.fields("reportType"))
    // The last ReportType is given as its name string rather than its id number, so the reader
    // must accept both forms.
    assertEquals(ReportType.values.last, JsString(ReportType.values.last.toString).convertTo[ReportType.ReportType])
    // A DateTime is written as a bare number of epoch milliseconds, and a string that is not a
    // number fails to read instead of yielding a default.
    assertEquals(JsNumber(time.getMillis), time.toJson)
    assertTrue(Try(JsString("soon").convertTo[org.joda.time.DateTime]).isFailure)
  }

  @Test def userEventsAreReadByTheirType(): Unit = {
    val reportUserEvent = ReportUserEvent("event-1", 7, UserEventType.REPORT, ReportUserEventData("Noa", "7", report,
      Authority(Some("MDA"), "101", ReportType.values.head, Some(3)), time))
    val watchMe = BasicUserEvent(7, UserEventType.WATCHME, time)

    // Three events are used: a report event and two BasicUserEvents that differ only in
    // userEventType. Reading them back as the general UserEvent must rebuild the same concrete
    // class, chosen by that field.
    Seq[UserEvent](reportUserEvent, watchMe, watchMe.copy(userEventType = UserEventType.INSTANT_MESSAGE)).foreach { event =>
      assertEquals(JsNumber(event.userEventType.id), event.toJson.asJsObject.fields("userEventType"))
      assertEquals(event, roundTrip[UserEvent](event))
    }
    assertEquals(time, reportUserEvent.getUserEventTimestamp)
    // An object with only userID has no userEventType to choose a class by, so reading it as a
    // UserEvent must fail.
    assertTrue(Try(JsObject("userID" -> JsNumber(7)).convertTo[UserEvent]).isFailure)
  }
}
