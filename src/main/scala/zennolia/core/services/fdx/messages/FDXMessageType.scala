package zennolia.core.services.fdx.messages

import spray.json._

/**
 * Defines the available message types, and the way to convert them to (and from) Json
 */
object FDXMessageType extends Enumeration {
  type FDXMessageType = Value
  /**
   * Ids follow declaration order from 0 and are the JSON wire value. Append new types at the end,
   * because reordering or inserting shifts every later id.
   */
  val
  FDX_CHAT_MESSAGE,
  FDX_REPORT_STATUS_UPDATE_MESSAGE,
  FDX_ACK_MESSAGE,
  FDX_SETTINGS,
  FDX_SAFETY_CHANGED_NOTIFICATION,
  FDX_CONNECTIONS_CHANGED,
  FDX_CONNECTION_INVITE,
  FDX_INSTANT_MESSAGE,
  FDX_CONNECTION_INVITE_CONFIRM_NOTIFICATION,
  FDX_USER_CHANGED,
  FDX_WATCHME, // Notify a user that he is being watched
  FDX_WATCHME_ALERT, // Notify a user that a specific user is being watched, if he is in "follow all" mode
  FDX_WATCHME_UPDATE, // Send location update of a watched user, to all "follow all" mode watchers
  FDX_WATCHME_ABOUT_TO_EXPIRE, // Notify "watchee" that specific "watchers" are about to expire, and if he wants to extend it
  FDX_WATCHME_EXTEND, // the "watchee" wants to extend the expired "watchers"
  FDX_WATCHME_I_AM_OK, // "watchee" tells specific watchers to stop watching him, now that he's fine
  FDX_DELIVERY,
  FDX_SERVER_TIME,
  FDX_REPORT_USER_EVENT,
  FDX_INSTANT_MESSAGE_USER_EVENT,
  FDX_WATCHME_USER_EVENT,
  FDX_START_WATCHME_REPLY,
  FDX_REPORT_CHAT_MESSAGE,
  FDX_CONNECTION_LINKED_NOTIFICATION,
  FDX_END_REPORT_NOTIFICATION,
  FDX_PING_MESSAGE,
  FDX_PONG_MESSAGE
  = Value

}

object FDXMessageTypeProtocol {
  implicit object FDXMessageTypeFormat extends RootJsonFormat[FDXMessageType.FDXMessageType] {
    def write(messageType: FDXMessageType.FDXMessageType): JsValue = JsNumber(messageType.id)

    def read(json: JsValue): FDXMessageType.FDXMessageType = json match {
      // toInt drops any fraction. An id with no matching type throws NoSuchElementException, not
      // DeserializationException.
      case JsNumber(value) => FDXMessageType.apply(value.toInt)
      case _ => throw new DeserializationException("MessageType int expected")
    }
  }
}
