/*
 * Exercises the FDX message layer. Every message type must serialize with its numeric messageType
 * and parse back equal through both MessagesFactory entry points. Given a locale, a notification
 * builds its text from its own data; without one it keeps the stored text. An authority without a
 * symbol needs an organization name from a map, supplied through translateAndClone. Push payloads
 * must carry the text with a direction mark, and the GCM payload must also embed the full message
 * JSON.
 */
package zennolia.core.services.fdx

import org.junit.Assert._
import org.junit.Test
import spray.json._
import zennolia.core.CoreSamples._
import zennolia.core.model.report.{ReportStatus, ReportType}
import zennolia.core.model.user.event.{Authority, ReportUserEvent, ReportUserEventData, UserEventType}
import zennolia.core.model.user.{Connection, LinkType, LocaleType}
import zennolia.core.services.fdx.messages._
import zennolia.core.services.fdx.messages.events.FDXReportUserEventMessage

import scala.util.Try

class MessagesTest {

  /**
   * Recipients and notification data shared by most messages below; "stored text" is what getJson
   * without a locale must return.
   */
  val recipients = Some(List("client-1", "client-2"))
  val notification = NotificationData("image.png", Some("sub.png"), Some("Noa"), Some("stored text"), time)
  /**
   * The last field, 3, is the key that the organization-name map in the translation test is looked
   * up by.
   */
  val authority = Authority(Some("POLICE"), "100", ReportType.values.head, Some(3))
  val reportUserEvent = ReportUserEvent("event-1", 7, UserEventType.REPORT, ReportUserEventData("Noa", "7", report, authority, time))
  val endReport = FDXEndReportNotification(recipients, EndReportNotificationData(42L, authority), notification)
  val reportUserEventMessage = FDXReportUserEventMessage(recipients, reportUserEvent, "message-9", notification)
  val invite = FDXConnectionInviteNotification(recipients, ConnectionInviteData(8, "+972501234567"), notification)

  @Test def everyMessageTypeRoundTrips(): Unit = {
    val ping = FDXPingMessage(recipients)
    // One instance per message type; FDXDeliveryMessage wraps other messages, so nested messages
    // also have to round-trip.
    val messages: Seq[Message] = Seq(
      FDXReportStatusUpdateMessage(recipients, FDXReportStatusUpdateMessageData(42L, ReportStatus.PULLED, Some("operator-7"))),
      ACKMessage(recipients, "message-1"),
      FDXClientSettingsMessage(recipients, FDXClientSettingsData(Some("push-token"), Some("bell"), Some(LocaleType.fr)), "message-2"),
      FDXConnectionsChangedMessage(recipients, List(Connection(Some(user), 9, Some(LinkType.values.head), None))),
      invite,
      FDXConnectionInviteConfirmNotification(recipients, FDXConnectionInviteConfirmNotificationData(8, "+972501234567"), notification),
      FDXUserChangedMessage(recipients, user),
      FDXDeliveryMessage(recipients, List(ping, ACKMessage(recipients, "message-3"))),
      FDXServerTimeMessage(recipients, time.getMillis),
      reportUserEventMessage,
      FDXReportChatMessage(recipients, ReportChatMessageData(42L, "client-3", "Dana", "on my way", Some(time))),
      FDXConnectionLinkedNotification(recipients, ConnectionLinkedNotificationData(8, "+972501234567"), notification),
      endReport,
      ping,
      FDXPongMessage(recipients))

    messages.foreach { message =>
      val json = message.getJsonAsString()
      assertEquals(JsNumber(message.messageType.id), json.parseJson.asJsObject.fields("messageType"))
      // Parsing must give an equal message both from the JSON alone and with the type passed
      // separately.
      assertEquals(message, MessagesFactory.getMessageFromData(json))
      assertEquals(message, MessagesFactory.getMessageFromTypeAndData(message.messageType, json))
    }

    // A messageType of 0 and a missing messageType must both make parsing fail.
    assertTrue(Try(MessagesFactory.getMessageFromData("""{"messageType":0}""")).isFailure)
    assertTrue(Try(MessagesFactory.getMessageFromData("""{"messageID":"x"}""")).isFailure)
  }

  @Test def notificationsCarryTheLocaleTexts(): Unit = {
    def message(json: JsValue) = json.asJsObject.fields("notificationData").asJsObject.fields("message")

    // With a locale the text is built from the end-report data, here report 42 and the POLICE
    // authority, not taken from the stored text.
    assertEquals(JsString("la police a clôturé le signalement 42"), message(endReport.getJson(Some(LocaleType.fr))))
    assertEquals(JsString("stored text"), message(endReport.getJson()))
    assertEquals(JsString("Reportando a la policía"), message(reportUserEventMessage.getJson(Some(LocaleType.es))))
    assertEquals(JsString("te envió una solicitud de conexión"), message(invite.getJson(Some(LocaleType.es))))

    // without an authority symbol the organization's name in the locale is used
    val names = Map(3 -> Map("pt" -> Map("name_server" -> "Bombeiros de Lisboa")))
    val byOrganization = reportUserEventMessage.copy(reportUserEvent = reportUserEvent.copy(
      reportUserEventData = reportUserEvent.reportUserEventData.copy(authority = authority.copy(authoritySymbol = None))))
    // Without a symbol the text needs a name from outside, and isDynamicResourceRequired must
    // report that.
    assertTrue(byOrganization.isDynamicResourceRequired())
    // The name is taken from the map under the authority's number and the locale code; he has no
    // entry under 3, so that call must fail.
    val translated = byOrganization.translateAndClone(Some(LocaleType.pt), names)
    assertEquals(JsString("Reportando para Bombeiros de Lisboa"), message(translated.getJson(Some(LocaleType.pt))))
    assertTrue(Try(byOrganization.translateAndClone(Some(LocaleType.he), names)).isFailure)
  }

  @Test def pushPayloadsHoldTheMessage(): Unit = {
    // The Hebrew payload starts with U+200F, the right-to-left mark; the English GCM text below
    // starts with U+200E, the left-to-right mark.
    assertEquals("\u200FNoa מדווח ל המשטרה", reportUserEventMessage.getAPNMessage(Some(LocaleType.he)))

    val gcm = endReport.getGCMMessageJson("device-token", Some(LocaleType.en)).asJsObject.fields
    assertEquals(JsString("device-token"), gcm("to"))
    val data = gcm("data").asJsObject.fields
    assertEquals(JsString("\u200Ethe police closed report 42"), data("message"))
    // The embedded jsonMessage parses back to the same notification once notificationData is set
    // again, so only that part may differ in the push copy.
    assertEquals(endReport, MessagesFactory.getMessageFromData(data("jsonMessage").asInstanceOf[JsString].value)
      .asInstanceOf[FDXEndReportNotification].copy(notificationData = notification))
  }
}
