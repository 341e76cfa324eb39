package zennolia.core.view.websocket

/**
  * Connect to the websocket
  */
case class ConnectWork()
