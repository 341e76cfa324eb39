/*
 * Holds fixed sample domain objects with nearly every field filled, for the JSON round-trip tests.
 * The samples point at one another through shared ids such as report 42, "cnc-1" and "operator-7",
 * and all of them use a single fixed timestamp, so every run serialises identical values.
 */
package zennolia.core

import org.joda.time.DateTime
import zennolia.core.model.address.Address
import zennolia.core.model.cpe.{CPEUser, CPEUserRole}
import zennolia.core.model.cpe.cnc._
import zennolia.core.model.cpe.operator.{ApplicationTrackingProfile, OperatorConfiguration}
import zennolia.core.model.location.Location
import zennolia.core.model.mobile.{DeviceInfo, MobilePlatformType}
import zennolia.core.model.report._
import zennolia.core.model.report.volatileReport.VolatileReportStrategy
import zennolia.core.model.streaming.{RegionType, RouterType}
import zennolia.core.model.user._

/**
  * Domain objects with every field set, for JSON round trips.
  */
object CoreSamples {
  /**
   * A fixed epoch-millisecond instant, rather than now, keeps every serialised timestamp the same
   * on each run.
   */
  val time = new DateTime(1700000000000L)

  /**
   * The head and last values of the enumerations are used, so the test does not depend on a
   * particular enumeration constant's name.
   */
  val report = Report(Some(42L), Some("stream-42"), Some(32.08), Some(34.78), Some("Herzl 1"), Some(EventType.values.head),
    Some(ReportType.values.last), Some(0.75f), Some(7), Some("cnc-1"), Some("operator-7"), Some("smoke"),
    Some(ReportState(Some(StateType.ONGOING), Some(EventStateType.FIRE), Some(ResolutionType.RESOLVED))),
    Some("http://media/42.mp4"), Some(ReportClientType.values.head), Some("record-42"))

  val address = Address(Some(3L), "Israel", None, "Haifa", "Herzl", "1", Some("A"), Some("2"), Some("5"), None, 34.78, 32.08,
    Some(AddressType.values.head), Some("home"))

  val user = User(Some(7), Some(UserType.values.head), Some("Noa"), Some("Cohen"), Some("noa@example.com"), Some("Haifa"),
    Some("+972501234567"), Some(0.5f), Some(10), Some(3), Some(1), Some("http://pic"), Some("nurse"), Some(time),
    Some(GenderType.FEMALE), Some(Seq(address)), Some(UserPrivacyStatus.values.head))

  /**
   * The user id 7 matches the sample user, so the full report pairs the user with the matching
   * extra data.
   */
  val userExtraData = UserExtraData(7, Some("nuts"), Some("IL"), Some(Seq(UserDisabilities.SPEECH_DISORDER)))

  val cpeUser = CPEUser("cpe-user-1", "Dana", "Levi", CPEUserRole.CADET, Some("http://pic"))

  /**
   * The statistics end one second (1000 ms) after they start, and their report id 42 matches the
   * sample report.
   */
  val fullReport = FullReport(report, Some(user), Some(ReportStatistics(42L, Some(time), Some(time.plus(1000)), None,
    ReportStatus.DISPATCHED)), Some(userExtraData), Some(cpeUser))

  /**
   * The optional fields are given values here so that the round trip also checks their Some case.
   */
  val cncConfiguration = CNCConfiguration("cnc-1", Some("10.0.0.1"), Some("http://cnc"), "rtmp://stream", "publisher",
    "secret", Some("North"), Some("1.2"), Some("1.3"), CNCEnvironmentType.ON_CLOUD, Some("1.2.3.4"), Some("store"), Some("pbx"))

  val operatorConfiguration = OperatorConfiguration("operator-7", "cnc-host", Some("http://cnc"), "fdx-host", "rtmp://stream",
    "publisher", "secret", "Operator Seven", Some("North"), "1.2", Some("1.3"), Some("cnc-1"), Some("uccx1"), Some("uccx2"),
    Some("cucm1"), Some("cucm2"), Some("ext-7"), Some("ext-secret"), Some(ApplicationTrackingProfile("p1", "app", "1.0", "all")),
    Some("IL"))

  /**
   * The optional field left as None checks that None is written and read back as None; the
   * remaining 20 fields are all set.
   */
  val cnc = CNC("cnc-1", CallingParameters("sip1", "sip2", "umts1", "umts2"), Location(32.08, 34.78, Some("Herzl 1")),
    Some("IL"), Some("North"), Some("Haifa"), Some("Haifa"), Some("http://crm"), Some("crm-token"),
    CNCStreamingParameters("rtmp://stream", "publisher", "secret"), CNCType.values.head, ReportType.values.head,
    InternalCRMConfiguration(Some("http://icrm"), Some("account"), None), Some(RegionType.EU_WEST), None,
    RouterType.VIRTUAL_ROUTER, Some(3), Some("http://media"), VolatileReportStrategy.AUTO, Some("North CNC"), Some(20))

  /**
   * This device sample is not used by the tests shown here.
   */
  val deviceInfo = DeviceInfo(Some(1L), "device-1", Some("Acme"), Some("A1"), MobilePlatformType.values.head, "14", Some(7))
}
