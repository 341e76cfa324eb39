package zennolia.core.view.websocket

/**
  * Keep the connection alive
  */
case class KeepAliveWork()
