/*
 * Keeps one OkHttp websocket open from inside an actor, reconnecting and pinging it. preStart
 * schedules ConnectToWebSocketWork, and connectToWebSocket enqueues a call with this object as the
 * listener. OkHttp callbacks run on OkHttp threads, so they only flip atomic flags and post
 * OnOpenWork, OnClosingWork or OnMessageWork to self, and the Option fields change only while a
 * message is handled. After a close or failure the worker retries after CONNECTION_DELAY unless
 * disconnect has run. Subclasses supply getUrl and businessLogic.
 */
package zennolia.core.view.websocket

import java.io.IOException
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicBoolean

import akka.actor.Cancellable
import okhttp3._
import okhttp3.ws.{WebSocket, WebSocketCall, WebSocketListener}
import okio.Buffer
import zennolia.core.actor.Actor
import zennolia.core.configuration.CoreSettings

import scala.concurrent.ExecutionContextExecutor
import scala.concurrent.duration.FiniteDuration

abstract class WebSocketClientWorker extends WebSocketListener with Actor {

  /**
   * Handshake timeout is 3 seconds; read and write timeouts are 10 seconds.
   */
  val m_okHttpClient = new OkHttpClient.Builder()
    .connectTimeout(3, SECONDS)
    .readTimeout(10, SECONDS)
    .writeTimeout(10, SECONDS)
    .build()

  val KEEP_ALIVE_INTERVAL = FiniteDuration(3, SECONDS)
  val CONNECTION_DELAY = FiniteDuration(2, SECONDS)
  val ZERO_DELAY = FiniteDuration(0L, SECONDS)
  /**
   * The implicit dispatcher is what the scheduler calls below run on.
   */
  implicit val m_executionContext: ExecutionContextExecutor = context.system.dispatcher
  val PING_BUFFER = new Buffer().writeUtf8(" ")

  /**
   * True from the moment a handshake is claimed until it opens, closes or fails, so overlapping
   * ConnectToWebSocketWork messages cannot start a second handshake.
   */
  val m_isSendingRequestToWebSocket = new AtomicBoolean(false)
  /**
   * Set by disconnect so that the onClose it triggers does not schedule a reconnect.
   */
  val m_isStopped = new AtomicBoolean(false)
  val m_isConnected = new AtomicBoolean(false)

  var m_websocket : Option[WebSocket] = None
  var m_keepAliveCancellable : Option[Cancellable] = None
  var m_connectCancellable : Option[Cancellable] = None

  /**
   * Returning None makes connectToWebSocket retry after CONNECTION_DELAY instead of connecting.
   */
  def getUrl : Option[String]

  override def preStart(): Unit = connect()

  override def postStop(): Unit = disconnect()

  def businessLogic : Receive

  def innerReceive : Receive = {
    case KeepAliveWork() => keepAlive()
    case ConnectToWebSocketWork() => connectToWebSocket()
    case ConnectWork() => connect()
    case DisconnectWork() => disconnect()
    case OnOpenWork(webSocket, response) => onOpenWork(webSocket, response)
    case OnClosingWork(reason) => onClosingWork(reason)
  }

  /**
   * innerReceive is tried first, so businessLogic cannot shadow the connection messages;
   * OnMessageWork matches none of them and reaches businessLogic.
   */
  override def receive: Receive = innerReceive orElse businessLogic

  def connect(): Unit = {
    // Clearing both flags lets a worker that was disconnected connect again.
    m_isSendingRequestToWebSocket.set(false)
    m_isStopped.set(false)
    m_connectCancellable = Some(context.system.scheduler.scheduleOnce(ZERO_DELAY, self, ConnectToWebSocketWork()))
  }

  def disconnect() : Unit = {
    try {
      m_connectCancellable.foreach(_.cancel())
      // onOpenWork starts pinging again after the next connect
      stopPingingPeriodically()
      // Code 1000 is the websocket standard's normal closure.
      m_websocket.foreach(_.close(1000, "end"))
      m_websocket = None
      m_isStopped.set(true)
    }
    catch {
      case e : Exception =>
        log.warning("cannot close the websocket. Reason: " + e)
    }
  }

  def keepAlive(): Unit = sendPing()

  def scheduleConnect(): Unit = {
    m_connectCancellable = Some(context.system.scheduler.scheduleOnce(CONNECTION_DELAY, self, ConnectToWebSocketWork()))
  }

  def startPingingPeriodically(): Unit = {
    // Cancelling first keeps repeated opens from stacking several ping timers.
    stopPingingPeriodically()

    // First ping 3 seconds after opening, then one every 3 seconds.
    m_keepAliveCancellable = Some(context.system.scheduler.schedule(KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, self, KeepAliveWork()))
  }

  def stopPingingPeriodically(): Unit = {
    m_keepAliveCancellable.foreach(_.cancel())
    m_keepAliveCancellable = None
  }

  def connectToWebSocket() : Unit = {
    // skip when a request is already in flight or the socket is connected
    if(m_isSendingRequestToWebSocket.getAndSet(true) || m_isConnected.get()) {
    }
    else {
      getUrl match {
        case Some(url) =>
          val request = new Request.Builder()
            .url(url)
            .addHeader(CoreSettings.API_VERSION_HEADER, CoreSettings.API_VERSION.id.toString)
            .build()
          // Asynchronous; the outcome arrives through onOpen, onClose or onFailure on this
          // listener.
          WebSocketCall.create(m_okHttpClient, request).enqueue(this)
        case _ =>
          // Releasing the slot lets the scheduled retry pass the guard.
          m_isSendingRequestToWebSocket.set(false)
          scheduleConnect()
      }
    }
  }

  /**
   * Renames whichever OkHttp thread is running the current callback.
   */
  def overrideThreadName = Thread.currentThread().setName("OkHttp")

  override def onOpen(webSocket: WebSocket, response: Response): Unit = {
    overrideThreadName

    m_isConnected.set(true)
    self ! OnOpenWork(webSocket, response)
  }

  def onOpenWork(webSocket: WebSocket, response: Response) : Unit = {
    // Cancels any retry still pending from an earlier close.
    m_connectCancellable.foreach(_.cancel())
    m_isSendingRequestToWebSocket.set(false)

    // An existing socket is only logged, then replaced.
    m_websocket.foreach(ws => {
      log.warning("existing websocket onOpenWork")
    })
    m_websocket = Some(webSocket)

    startPingingPeriodically()
  }

  /**
   * Subclass hook, run on the OkHttp thread before m_isConnected is cleared.
   */
  def onWebsocketClosed(): Unit = {}

  override def onClose(code: Int, reason: String): Unit = {
    overrideThreadName

    onWebsocketClosed()

    m_isConnected.set(false)

    self ! OnClosingWork()
  }

  override def onFailure(exception: IOException, response: Response): Unit = {
    overrideThreadName

    onWebsocketClosed()

    m_isConnected.set(false)

    self ! OnClosingWork(Some(s"websocket connection closed. Response : ${response}, reason: ${exception}"))
  }

  def onClosingWork(reasonOption : Option[String]) : Unit = {

    reasonOption.foreach(reason => log.warning(reason))
    m_isSendingRequestToWebSocket.set(false)

    // After disconnect m_isStopped is true, so only a close not asked for drops the socket, stops
    // the pings and retries in 2 seconds.
    if(!m_isStopped.get) {
      m_websocket = None
      stopPingingPeriodically()
      scheduleConnect()
    }
  }

  override def onPong(buffer: Buffer): Unit = {}

  override def onMessage(message: ResponseBody): Unit = {
    val mediaType = message.contentType()

    // Only text frames reach the business logic.
    if(WebSocket.TEXT == mediaType) {
      self ! OnMessageWork(message.string())
    }
    else {
      log.warning(s"websocket not supporting media type: ${mediaType}")
      // An unread body left open fails the connection
      message.close()
    }
  }

  /**
   * Does nothing while no socket is open.
   */
  def send(message : String): Unit = {
    m_websocket.foreach(_.sendMessage(RequestBody.create(WebSocket.TEXT, message)))
  }

  /**
   * Runs on each KeepAliveWork; does nothing without a socket.
   */
  def sendPing(): Unit = {
    m_websocket.foreach(websocket => {
      websocket.sendPing(PING_BUFFER)
    })
  }
}
