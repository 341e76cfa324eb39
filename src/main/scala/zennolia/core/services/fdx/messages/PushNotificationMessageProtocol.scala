/*
 * Defines spray-json formats that turn a push request, a target string plus a three-string
 * payload, into nested JSON objects.
 */
package zennolia.core.services.fdx.messages

import spray.json.DefaultJsonProtocol

object PushNotificationMessageProtocol extends DefaultJsonProtocol {
  case class GCMNotificationPayload(message: String, jsonMessage: String, content: String)
  implicit val GCMNotificationPayloadFormat = jsonFormat3(GCMNotificationPayload)

  case class GCMRequest(to: String, data: GCMNotificationPayload)
  /**
   * Must follow the payload format, since jsonFormat2 picks it up implicitly and a later val would
   * still be null here.
   */
  implicit val GCMRequestFormat = jsonFormat2(GCMRequest)
}
