package zennolia.core.view.websocket

/**
  * Close the connection
  */
case class CloseConnectionWork()
