/*
 * Runs one scripted conversation against an akka-http websocket server and a spray websocket
 * server, with ProbeClient as the client in both cases. Each server sends "hello" on connect and
 * answers text with "echo:" plus the text. On "binary" it sends a binary frame and then
 * "echo:after binary", on "burst" it sends fifty echoes, and on "bye" it closes. exchange checks
 * that the client gets these messages in order and connects again after the server closes, and
 * again after DisconnectWork followed by ConnectWork. The spray test also binds a plain HTTP
 * PingServer and checks status codes with HttpURLConnection.
 */
package zennolia.core.view.websocket

import java.net.ServerSocket

import akka.actor.{ActorRef, ActorSystem, Props, Status}
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.HttpResponse
import akka.http.scaladsl.model.ws.{BinaryMessage, UpgradeToWebSocket}
import akka.http.scaladsl.server.Directives._
import akka.io.IO
import akka.stream.ActorMaterializer
import akka.testkit.TestProbe
import akka.util.ByteString
import org.junit.Assert._
import org.junit.{After, Test}
import spray.can.server.UHttp
import spray.can.websocket.frame.{BinaryFrame, TextFrame}
import spray.can.{Http => SprayHttp}
import spray.http.{HttpMethods, HttpRequest => SprayRequest, HttpResponse => SprayResponse, Uri}
import zennolia.core.actor.{Actor, HttpServerActor}

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * A command for ProbeClient: the wrapped text is sent to the server, and the reply shows up on the
 * probe.
 */
case class Outgoing(message: String)

/**
  * The server's part on akka-http: greets on connection, echoes, sends a binary frame before the
  * echo of "binary", and completes the connection on "bye".
  */
class EchoWorker(completer: HttpResponse => Unit, upgrade: UpgradeToWebSocket) extends WebSocketServerWorkerAkkaHttp(completer, upgrade) {
  override def preStart(): Unit = updateConnectionToWebSocketSuccess()

  override def receive: Receive = closeLogic

  /**
   * The base class records the new connection first; only then is "hello" sent. So the greeting is
   * the first text every new connection gets, which exchange waits for after each connect.
   */
  override def newConnectionEstablishWork(sender: ActorRef) = {
    super.newConnectionEstablishWork(sender)
    send("hello")
  }

  override def businessLogic: Receive = {
    // Status.Success goes to the client connection, so the server itself ends the socket. The
    // client then has to reconnect by itself.
    case ReceivedMessageWork("bye") => m_clientConnection.foreach(_ ! Status.Success("done"))
    case ReceivedMessageWork("burst") => (1 to 50).foreach(i => send(s"echo:burst $i"))
    case ReceivedMessageWork("binary") =>
      // The binary message goes straight to the connection. The worker then sends itself a
      // message, so the text echo "echo:after binary" goes through the usual send path after the
      // binary message.
      m_clientConnection.foreach(_ ! BinaryMessage.Strict(ByteString(1, 2, 3)))
      self ! ReceivedMessageWork("after binary")
    case ReceivedMessageWork(message) => send(s"echo:$message")
  }
}

/**
  * The server's part on spray: the same greeting and echo.
  */
class SprayEchoWorker(val serverConnection: ActorRef) extends WebSocketServerWorker {
  override def businessLogic: Receive = {
    case spray.can.websocket.UpgradedToWebSocket => send(TextFrame("hello"))
    // On spray the close comes from stopping the worker actor, not from a stream completion.
    case frame: TextFrame if frame.payload.utf8String == "bye" => stopWebSocketServerWorkerActor()
    case frame: TextFrame if frame.payload.utf8String == "burst" => (1 to 50).foreach(i => send(TextFrame(s"echo:burst $i")))
    // Sends the binary frame and then the text echo, in the same order as the akka-http worker.
    case frame: TextFrame if frame.payload.utf8String == "binary" =>
      send(BinaryFrame(ByteString(1, 2, 3)))
      send(TextFrame("echo:after binary"))
    case frame: TextFrame => send(TextFrame(s"echo:${frame.payload.utf8String}"))
  }
}

/**
 * Each new spray connection gets its own SprayEchoWorker, which holds that connection's ref and is
 * registered as its handler.
 */
class SprayWebSocketListener extends Actor {
  override def receive: Receive = {
    case SprayHttp.Connected(_, _) =>
      val connection = sender()
      connection ! SprayHttp.Register(context.actorOf(Props(new SprayEchoWorker(connection))))
  }
}

class PingServer extends HttpServerActor {
  override def serverReceive: Receive = {
    // Registers itself as the handler of every connection. Only GET /ping has a case here, and the
    // test expects 400 for other paths.
    case SprayHttp.Connected(_, _) => sender() ! SprayHttp.Register(self)
    case SprayRequest(HttpMethods.GET, Uri.Path("/ping"), _, _, _) => sender() ! SprayResponse(entity = "pong")
  }
}

/**
  * The client's part: hands what it receives to a probe and sends what it is told.
  */
class ProbeClient(url: String, probe: ActorRef) extends WebSocketClientWorker {
  /**
   * A fixed URL, so every reconnect goes back to the same server.
   */
  override def getUrl: Option[String] = Some(url)

  override def businessLogic: Receive = {
    // Every text from the server is handed to the probe, which is how exchange observes the
    // conversation.
    case OnMessageWork(message) => probe ! message
    case Outgoing(message) => send(message)
  }
}

class WebSocketTest {

  implicit val system = ActorSystem("websocket-test")
  implicit val materializer = ActorMaterializer()

  /**
   * JUnit makes a new instance for each test, so each test has its own actor system; terminating
   * it here also removes the servers and clients bound in it.
   */
  @After def stop(): Unit = Await.result(system.terminate(), 30.seconds)

  /**
   * Port 0 lets the OS pick a free port. The socket is closed right away so the server under test
   * can bind that port.
   */
  def freePort(): Int = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }

  def exchange(url: String): Unit = {
    val probe = TestProbe()
    val client = system.actorOf(Props(new ProbeClient(url, probe.ref)))
    probe.expectMsg(10.seconds, "hello")
    Seq("1", "2", "3").foreach { message =>
      client ! Outgoing(message)
      // Each echo is awaited before the next message goes out, so a lost or reordered reply fails
      // at the message it belongs to.
      probe.expectMsg(5.seconds, s"echo:$message")
    }
    // a binary frame is dropped and the connection stays
    client ! Outgoing("binary")
    probe.expectMsg(5.seconds, "echo:after binary")
    client ! Outgoing("4")
    probe.expectMsg(5.seconds, "echo:4")
    // messages sent at once all reach the client
    client ! Outgoing("burst")
    (1 to 50).foreach(i => probe.expectMsg(5.seconds, s"echo:burst $i"))

    client ! Outgoing("bye")
    // After "bye" the server has closed the socket, so this "hello" can only come from a
    // connection the client opened again by itself. That is why the wait is longer here.
    probe.expectMsg(15.seconds, "hello")
    client ! Outgoing("again")
    probe.expectMsg(5.seconds, "echo:again")

    client ! DisconnectWork()
    // For four seconds after DisconnectWork no message may arrive, so the client must not
    // reconnect by itself in this state. Only ConnectWork brings the greeting back.
    probe.expectNoMsg(4.seconds)
    client ! ConnectWork()
    probe.expectMsg(10.seconds, "hello")
    system.stop(client)
  }

  @Test def akkaHttpServerAndOkHttpClient(): Unit = {
    // The workers probe gets the ActorRef of each EchoWorker as soon as the route creates one, one
    // per websocket connection.
    val (port, workers) = (freePort(), TestProbe())
    val route = path("ws") {
      extractUpgradeToWebSocket { upgrade =>
        // completeWith gives the route a completer function. The worker holds it together with the
        // upgrade and answers the request itself.
        completeWith(instanceOf[HttpResponse]) { completer => workers.ref ! system.actorOf(Props(new EchoWorker(completer, upgrade))) }
      }
    }
    Await.result(Http().bindAndHandle(route, "localhost", port), 30.seconds)
    exchange(s"ws://localhost:$port/ws")

    // a worker stops when its client closes
    val lastWorker = workers.receiveN(3).last.asInstanceOf[ActorRef]
    workers.watch(lastWorker)
    workers.expectTerminated(lastWorker, 10.seconds)
  }

  @Test def sprayServers(): Unit = {
    val (webSocketPort, httpPort) = (freePort(), freePort())
    val binder = TestProbe()
    // Binds through spray-websocket's UHttp extension. The binder probe sends the Bind, so the
    // Bound reply comes back to it.
    binder.send(IO(UHttp), SprayHttp.Bind(system.actorOf(Props[SprayWebSocketListener]), "localhost", webSocketPort))
    binder.expectMsgType[SprayHttp.Bound](10.seconds)
    exchange(s"ws://localhost:$webSocketPort/ws")

    // tell names binder.ref as the sender, so this second Bound reply also reaches the probe.
    IO(UHttp).tell(SprayHttp.Bind(system.actorOf(Props[PingServer]), "localhost", httpPort), binder.ref)
    binder.expectMsgType[SprayHttp.Bound](10.seconds)
    def get(path: String) = {
      val connection = new java.net.URL(s"http://localhost:$httpPort$path").openConnection().asInstanceOf[java.net.HttpURLConnection]
      connection.getResponseCode
    }
    assertEquals(200, get("/ping"))
    // A path with no case in PingServer must still get an answer, and that answer must be 400.
    assertEquals(400, get("/other"))
  }
}
