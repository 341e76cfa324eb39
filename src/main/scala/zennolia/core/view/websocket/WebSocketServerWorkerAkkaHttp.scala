/*
 * An actor base class answers an HTTP WebSocket upgrade and turns frames into actor messages.
 * Calling updateConnectionToWebSocketSuccess completes the request with an upgrade response and
 * waits in handshaking. When the stream materializes, its outgoing actor arrives as
 * NewConnectionEstablishWork and is stored, and businessLogic takes over. Incoming strict text
 * arrives as ReceivedMessageWork, and send pushes text back. End of input, a failed stream,
 * CloseConnectionWork or a MaterializationPanic failure stops the worker.
 */
package zennolia.core.view.websocket

import akka.actor.Status.Failure
import akka.actor.ActorRef
import akka.http.scaladsl.model.HttpResponse
import akka.http.scaladsl.model.ws.{Message, TextMessage, UpgradeToWebSocket}
import akka.stream.OverflowStrategy
import akka.stream.impl.MaterializerSession.MaterializationPanic
import akka.stream.scaladsl.{Flow, Sink, Source}
import zennolia.core.actor.Actor
import zennolia.core.exceptions.WebSocketServerException
import zennolia.core.utils.HttpUtils

abstract class WebSocketServerWorkerAkkaHttp(val m_completer: HttpResponse => Unit,
                                             val m_upgradeToWebSocket: UpgradeToWebSocket)
  extends Actor {

  /**
   * Runs the onFailure callback in socketMainFlow.
   */
  implicit val m_executionContext = context.dispatcher

  /**
   * None until the stream materializes, so an early send is only logged.
   */
  var m_clientConnection: Option[ActorRef] = None
  /**
   * Outgoing messages wait here for the client; with OverflowStrategy.fail, a client that falls
   * this many messages behind fails the stream.
   */
  val BUFFER_SIZE = 1000

  /**
   * Tried before closeLogic, so it sees ReceivedMessageWork and every other message first.
   */
  def businessLogic: Receive
  
  def handshaking: Receive = {
    case NewConnectionEstablishWork(sender) =>
      newConnectionEstablishWork(sender)
  }

  def closeLogic: Receive = {
    case CloseConnectionWork() => closeConnectionWork()
    // Only failures caused by a MaterializationPanic match here.
    case failure @ Failure(materializationPanic: MaterializationPanic) => handleMaterializationPanicFailure(failure)
  }

  def handleMaterializationPanicFailure(materializationPanicFailure: Failure) = {
    log.warning(s"WebSocketServerWorkerAkkaHttp Got MaterializationPanic failure : $materializationPanicFailure")
    context.stop(self)
  }
  
  def updateConnectionToWebSocketSuccess() = {
    // The flow runs once the response is sent, so the outgoing actor arrives later and the worker
    // waits in handshaking until then.
    val upgradeResultHttpResponse = m_upgradeToWebSocket.handleMessages(socketMainFlow)
    m_completer(upgradeResultHttpResponse)
    context become(handshaking orElse closeLogic)
  }

  /**
   * Both branches answer with a bad request before stopping. A WebSocketServerException passes its
   * own cause, and any other exception is logged and its text is sent.
   */
  def updateConnectionToWebSocketFailure(exception: Throwable) = {
    exception match {
      case WebSocketServerException(cause) =>
        HttpUtils.handleBadRequest(cause, m_completer)

      case anotherException =>
        val errorInfo = s"WebSocketServerWorkerAkkaHttp :: got unexpected failure exception : $anotherException"
        log.error(errorInfo)
        HttpUtils.handleBadRequest(errorInfo, m_completer)
    }

    context.stop(self)
  }

  def newConnectionEstablishWork(sender: ActorRef) = {
    m_clientConnection = Some(sender)
    // After this switch, a second NewConnectionEstablishWork no longer matches.
    context become(businessLogic orElse closeLogic)
  }

  def closeConnectionWork() = {
    context.stop(self)
  }
  
  def send(message: String) = {
    m_clientConnection match {
      case Some(clientConnection) => clientConnection ! TextMessage.Strict(message)
      case None => log.error("WebSocketServerWorkerAkkaHttp tries to send message before initial sender")
    }
  }

  /**
   * Incoming text is sent to self, and end of input sends CloseConnectionWork. Outgoing messages
   * go through a Source.actorRef whose actor is announced to self.
   */
  val socketFlow: Flow[String, Message, Any] = {
    val inputStream = Flow[String]
      .map(ReceivedMessageWork)
      .to(Sink.actorRef(self, CloseConnectionWork()))

    // the materialized source actor becomes the client connection for outgoing messages
    val outputStream = Source.actorRef[Message](BUFFER_SIZE, OverflowStrategy.fail)
      .mapMaterializedValue(senderActorRef => self ! NewConnectionEstablishWork(senderActorRef))

    // The sink and the source are not linked, so replies reach the client only through send.
    Flow.fromSinkAndSource(inputStream, outputStream)
  }

  // stops the worker when the stream terminates with a failure
  val socketMainFlow: Flow[Message, Message, Any] =
    // Binary and streamed text frames are dropped by collect and never reach the worker.
    Flow[Message]
      .collect { case TextMessage.Strict(text) => text }
      .via(socketFlow)
      .watchTermination() { case (_, futureResult) =>
      // Runs only on failure, because normal completion is already reported by the sink.
      futureResult.onFailure { case exception =>
        log.error(s"WebSocketServerWorkerAkkaHttp unexpected connection closed : $exception")
        // The callback runs outside the actor, so the worker is told to stop by a message
        self ! CloseConnectionWork()
      }
    }
}
