/*
 * Moves the opened websocket and its handshake response onto the worker's actor thread.
 */
package zennolia.core.view.websocket

import okhttp3.Response
import okhttp3.ws.WebSocket

case class OnOpenWork(webSocket : WebSocket, response : Response)
