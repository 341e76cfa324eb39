package zennolia.core.services.fdx.messages

/**
  * Trait for messages that we want the client to show as push notification
  */
trait NotificationMessage extends Message {
  /**
   * Implementations must supply this; the trait gives no default.
   */
  def notificationData: NotificationData
}
