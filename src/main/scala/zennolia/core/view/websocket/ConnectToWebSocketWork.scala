package zennolia.core.view.websocket

/**
  * Connect to websocket
  */
case class ConnectToWebSocketWork()
