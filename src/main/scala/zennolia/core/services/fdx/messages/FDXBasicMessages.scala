/*
 * Defines the basic FDX messages. Each one carries an optional recipient list, a fixed default
 * messageType, a messageID that defaults to a fresh random UUID, and an optional push-notification
 * flag. cloneMessage gives a copy with new recipients and a new push flag but the same ID and
 * type. getJson hands the message to a companion protocol object whose jsonFormatN format writes
 * every field. ACK, server time, ping and pong extend NonAckableMessage, while the connections,
 * user and delivery messages extend Message.
 */
package zennolia.core.services.fdx.messages

import java.util.UUID

import zennolia.core.configuration.APIVersion
import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.model.user.{Connection, User}
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import spray.json.{DefaultJsonProtocol, JsValue, RootJsonFormat}

/**
  * Acknowledges the message whose ID it carries.
  */
case class ACKMessage(
  recipientsClientIDs: Option[List[String]],
  ackedMessageID: String,
  messageType: FDXMessageType = FDXMessageType.FDX_ACK_MESSAGE,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = None
) extends NonAckableMessage {

  /**
   * copy keeps messageID, so each clone made for a different set of recipients is still the same
   * message by ID.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): ACKMessage =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  /**
   * Every message in this file reports v13 as its supported version.
   */
  def supportedVersion: APIVersion = APIVersion.v13

  /**
   * The locale parameter is ignored, so the JSON is the same whatever locale is given.
   */
  def getJson(localeOption: Option[LocaleType] = None): JsValue = FDXACKMessageProtocol.getJson(this)
}

/**
 * This object extends DefaultJsonProtocol because the ACK fields need only the basic formats plus
 * the message type format that is imported below.
 */
object FDXACKMessageProtocol extends DefaultJsonProtocol {
  import FDXMessageTypeProtocol._
  import spray.json._

  /**
   * spray-json does not apply constructor defaults when reading, so the JSON must contain
   * messageType, ackedMessageID and messageID; only the Option fields may be absent, and they read
   * as None.
   */
  implicit val ACKMessageFormat: RootJsonFormat[ACKMessage] = jsonFormat5(ACKMessage)

  def getJson(message: ACKMessage): JsValue = message.toJson
}

/**
  * The user's connections, sent when they changed.
  */
case class FDXConnectionsChangedMessage(
  recipientsClientIDs: Option[List[String]],
  connections: List[Connection],
  messageType: FDXMessageType = FDXMessageType.FDX_CONNECTIONS_CHANGED,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = None
) extends Message {

  /**
   * The list of connections is shared with the copy, and only the recipients and the push flag
   * change.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXConnectionsChangedMessage =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  def supportedVersion: APIVersion = APIVersion.v13

  def getJson(localeOption: Option[LocaleType] = None): JsValue = FDXConnectionsChangedMessageProtocol.getJson(this)
}

/**
 * This object does not extend DefaultJsonProtocol, so the formats for List and Connection must
 * come from the CommonProtocol import.
 */
object FDXConnectionsChangedMessageProtocol {
  import FDXMessageTypeProtocol._
  import zennolia.core.view.protocol.CommonProtocol._
  import spray.json._

  /**
   * The five fields are written as the JSON keys named after the constructor parameters, including
   * the default-filled messageType and messageID.
   */
  implicit val FDXConnectionsChangedMessageFormat: RootJsonFormat[FDXConnectionsChangedMessage] =
    jsonFormat5(FDXConnectionsChangedMessage)

  def getJson(message: FDXConnectionsChangedMessage): JsValue = message.toJson
}

/**
  * The user's details, sent when they changed.
  */
case class FDXUserChangedMessage(
  recipientsClientIDs: Option[List[String]],
  user: User,
  messageType: FDXMessageType = FDXMessageType.FDX_USER_CHANGED,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = None
) extends Message {

  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXUserChangedMessage =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  def supportedVersion: APIVersion = APIVersion.v13

  def getJson(localeOption: Option[LocaleType] = None): JsValue = FDXUserChangedMessageProtocol.getJson(this)
}

object FDXUserChangedMessageProtocol {
  import FDXMessageTypeProtocol._
  import zennolia.core.view.protocol.CommonProtocol._
  import spray.json._

  /**
   * The User field needs its format from CommonProtocol, just as the connections message does.
   */
  implicit val FDXUserChangedMessageFormat: RootJsonFormat[FDXUserChangedMessage] = jsonFormat5(FDXUserChangedMessage)

  def getJson(message: FDXUserChangedMessage): JsValue = message.toJson
}

/**
  * Delivers messages that waited for their recipient, in one message.
  */
case class FDXDeliveryMessage(
  recipientsClientIDs: Option[List[String]],
  messages: List[Message],
  messageType: FDXMessageType = FDXMessageType.FDX_DELIVERY,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = None
) extends Message {

  /**
   * The inner messages are kept as they are: cloning changes only this outer message's recipients
   * and push flag, not those of the messages it wraps.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXDeliveryMessage =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  def supportedVersion: APIVersion = APIVersion.v13

  def getJson(localeOption: Option[LocaleType] = None): JsValue = FDXDeliveryMessageProtocol.getJson(this)
}

object FDXDeliveryMessageProtocol {
  import FDXMessageTypeProtocol._
  import zennolia.core.view.protocol.CommonProtocol._
  import spray.json._

  /**
   * Writing the List[Message] field needs a format for the Message trait, which has to be found
   * among the imports because this object adds none of its own.
   */
  implicit val FDXDeliveryMessageFormat: RootJsonFormat[FDXDeliveryMessage] = jsonFormat5(FDXDeliveryMessage)

  def getJson(message: FDXDeliveryMessage): JsValue = message.toJson
}

/**
  * The server's time, in epoch milliseconds.
  */
case class FDXServerTimeMessage(
  recipientsClientIDs: Option[List[String]],
  serverTimeMillis: Long,
  messageType: FDXMessageType = FDXMessageType.FDX_SERVER_TIME,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = None
) extends NonAckableMessage {

  /**
   * The server time in the clone is the original's value and is not taken again.
   */
  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXServerTimeMessage =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  /**
   * Clients get the server time only through a message whose supported version is v13.
   */
  def supportedVersion: APIVersion = APIVersion.v13

  def getJson(localeOption: Option[LocaleType] = None): JsValue = FDXServerTimeMessageProtocol.getJson(this)
}

object FDXServerTimeMessageProtocol extends DefaultJsonProtocol {
  import FDXMessageTypeProtocol._
  import spray.json._

  /**
   * serverTimeMillis is written as a plain JSON number.
   */
  implicit val FDXServerTimeMessageFormat: RootJsonFormat[FDXServerTimeMessage] = jsonFormat5(FDXServerTimeMessage)

  def getJson(message: FDXServerTimeMessage): JsValue = message.toJson
}

/**
  * Keeps a client connection alive; answered with a pong.
  */
case class FDXPingMessage(
  recipientsClientIDs: Option[List[String]],
  messageType: FDXMessageType = FDXMessageType.FDX_PING_MESSAGE,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = None
) extends NonAckableMessage {

  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXPingMessage =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  /**
   * Ping and pong share the same version and the same four-field layout, with no payload.
   */
  def supportedVersion: APIVersion = APIVersion.v13

  def getJson(localeOption: Option[LocaleType] = None): JsValue = FDXPingMessageProtocol.getJson(this)
}

object FDXPingMessageProtocol extends DefaultJsonProtocol {
  import FDXMessageTypeProtocol._
  import spray.json._

  /**
   * jsonFormat4 is used because ping has no payload field, only the four common fields.
   */
  implicit val FDXPingMessageFormat: RootJsonFormat[FDXPingMessage] = jsonFormat4(FDXPingMessage)

  def getJson(message: FDXPingMessage): JsValue = message.toJson
}

/**
  * The answer to a ping.
  */
case class FDXPongMessage(
  recipientsClientIDs: Option[List[String]],
  messageType: FDXMessageType = FDXMessageType.FDX_PONG_MESSAGE,
  messageID: String = UUID.randomUUID().toString,
  isSentPushNotification: Option[Boolean] = None
) extends NonAckableMessage {

  def cloneMessage(recipientsClientIDs: Option[List[String]], isSentPushNotification: Option[Boolean]): FDXPongMessage =
    copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)

  def supportedVersion: APIVersion = APIVersion.v13

  def getJson(localeOption: Option[LocaleType] = None): JsValue = FDXPongMessageProtocol.getJson(this)
}

object FDXPongMessageProtocol extends DefaultJsonProtocol {
  import FDXMessageTypeProtocol._
  import spray.json._

  /**
   * Pong's format mirrors ping's, and the two differ only in their default messageType.
   */
  implicit val FDXPongMessageFormat: RootJsonFormat[FDXPongMessage] = jsonFormat4(FDXPongMessage)

  def getJson(message: FDXPongMessage): JsValue = message.toJson
}
