package zennolia.core.view.websocket

/**
  * Disconnect from the websocket
  */
case class DisconnectWork()
