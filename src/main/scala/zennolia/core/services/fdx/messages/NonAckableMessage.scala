package zennolia.core.services.fdx.messages

/**
  * Marker trait for messages that are not acked
  */
trait NonAckableMessage extends Message
