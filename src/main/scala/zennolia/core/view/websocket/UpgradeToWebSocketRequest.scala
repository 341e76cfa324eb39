/*
 * Carries a WebSocket message flow as a single value.
 */
package zennolia.core.view.websocket

import akka.http.scaladsl.model.ws.Message
import akka.stream.scaladsl.Flow

case class UpgradeToWebSocketRequest(flow: Flow[Message, Message, Any])
