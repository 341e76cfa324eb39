/*
 * Starts a real HTTP server once for the class to check HTTPAuthentication. A request needs an
 * api-version header at a high enough version (19 passes, 18 does not) and Basic credentials whose
 * password is an APITokenPolicy token for the user name. AuthenticatedServer binds three routes:
 * one checked in place, one whose failures go as Status.Failure to FailurePublisher, which answers
 * through HttpUtils, and a WebSocket version gate. Requests are made with HttpURLConnection. The
 * last test calls HttpUtils.externalWorkFailure directly to map error codes to statuses.
 */
package zennolia.core.utils

import java.net.{HttpURLConnection, ServerSocket, URL}
import java.util.Base64
import java.util.concurrent.{Callable, Executors}

import akka.actor.{ActorSystem, Props, Status}
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.{HttpResponse, StatusCode, StatusCodes}
import akka.http.scaladsl.server.Directives._
import akka.stream.ActorMaterializer
import com.typesafe.config.ConfigFactory
import org.apache.commons.io.IOUtils
import org.junit.Assert._
import org.junit.{AfterClass, Test}
import spray.json._
import zennolia.core.actor.Actor
import zennolia.core.api.server.ErrorCodes
import zennolia.core.security.APITokenPolicy

import scala.collection.JavaConverters._
import scala.concurrent.duration._
import scala.concurrent.{Await, Promise}

/**
  * The service's part: a publisher that answers failed works through HttpUtils.
  */
class FailurePublisher extends Actor {
  implicit val executionContext = context.dispatcher
  override def receive: Receive = {
    // The failed work carries its cause and completer, so HttpUtils can write the HTTP response
    // for the request that failed.
    case Status.Failure(work: HTTPWork) => HttpUtils.externalWorkFailure(work, work.getCause, work.completer, "test")
  }
}

/**
  * The service's part: routes behind the authentication, bound by an actor as HTTPAuthentication needs.
  */
class AuthenticatedServer(port: Int, bound: Promise[Unit]) extends Actor {
  implicit val system = context.system
  implicit val materializer = ActorMaterializer()
  implicit val executionContext = context.dispatcher
  /**
   * Same key as the test's generator, so tokens made in the test class validate here.
   */
  val policy = new APITokenPolicy("server-key")
  val authentication = new HTTPAuthentication()
  val publisher = context.actorOf(Props[FailurePublisher])

  val route =
    // "direct" answers failures itself and "published" hands them to the publisher; an old version
    // therefore gives the cause CLIENT_ERROR on one route and UNSUPPORTED_API_VERSION on the
    // other.
    path("direct") { authentication.checkAPIVersionAndAuthenticate(policy, complete("direct")) } ~
    path("published") { authentication.checkAPIVersionAndAuthenticate(publisher, policy, complete("published")) } ~
    path("upgrade") { WebsocketUtils.apiVersionRoute(complete("upgraded")) }

  // Completes the promise when the bind finishes, failing it with the bind error if there is one;
  // startServer waits on it.
  bound.completeWith(Http().bindAndHandle(route, "localhost", port).map(_ => ()))

  /**
   * Ignores every message; the actor exists only to own the routes and the binding.
   */
  override def receive: Receive = { case _ => }
}

object HTTPAuthenticationTest {
  /**
   * One actor system for the whole class, terminated in stop after all tests.
   */
  implicit val system = ActorSystem("authentication-test", ConfigFactory.parseString(
    "akka.actor.deployment.authentication-dispatcher { type = Dispatcher, executor = thread-pool-executor, thread-pool-executor.fixed-pool-size = 1 }"))
  /**
   * Runs while the object initialises, so the first test that touches HTTPAuthenticationTest
   * blocks until the server is bound.
   */
  val port = startServer()

  // the actor gets locals, not this object's fields: the object is still initialising here
  def startServer(): Int = {
    // Port 0 lets the OS pick a free port; the socket closes before the server binds the number.
    val freePort = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }
    val bound = Promise[Unit]()
    system.actorOf(Props(new AuthenticatedServer(freePort, bound)))
    Await.result(bound.future, 30.seconds)
    freePort
  }

  @AfterClass def stop(): Unit = Await.result(system.terminate(), 30.seconds)
}

class HTTPAuthenticationTest {
  import HTTPAuthenticationTest._

  /**
   * Token for client-1 under the server key; it is request's default password.
   */
  val token = new APITokenPolicy("server-key").generate("client-1")

  /**
   * Returns the status, the body and any WWW-Authenticate header; the defaults send valid client-1
   * credentials and version 19.
   */
  def request(path: String, method: String = "GET", credentials: Option[(String, String)] = Some("client-1" -> token),
              version: Option[String] = Some("19")): (Int, String, Option[String]) = {
    val connection = new URL(s"http://localhost:$port$path").openConnection().asInstanceOf[HttpURLConnection]
    connection.setRequestMethod(method)
    credentials.foreach { case (user, password) =>
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder.encodeToString(s"$user:$password".getBytes))
    }
    version.foreach(connection.setRequestProperty("api-version", _))
    val status = connection.getResponseCode
    // getInputStream throws for error statuses, so the error stream is read for 400 and above; it
    // can be null, which Option turns into an empty body.
    val body = Option(if (status < 400) connection.getInputStream else connection.getErrorStream).map(IOUtils.toString(_, "UTF-8"))
    (status, body.getOrElse(""), Option(connection.getHeaderField("WWW-Authenticate")))
  }

  @Test def basicAuthenticationBehindTheVersionGate(): Unit = {
    assertEquals((200, "direct"), request("/direct") match { case (s, b, _) => (s, b) })
    assertEquals((200, "published"), request("/published", version = Some("32")) match { case (s, b, _) => (s, b) })

    // One extra character makes the token invalid, giving 401 with a Basic challenge header.
    val (status, _, challenge) = request("/direct", credentials = Some("client-1" -> (token + "x")))
    assertEquals(401, status)
    assertTrue(challenge.exists(_.startsWith("Basic")))
    assertEquals(401, request("/direct", credentials = Some("client-2" -> token))._1)
    assertEquals(401, request("/direct", credentials = None)._1)

    // Version 18 is one below the lowest version accepted here.
    def failure(path: String) = request(path, version = Some("18")) match { case (s, b, _) => (s, b.parseJson) }
    assertEquals((400, """{"status":false,"cause":"CLIENT_ERROR"}""".parseJson), failure("/direct"))
    assertEquals((400, """{"status":false,"cause":"UNSUPPORTED_API_VERSION"}""".parseJson), failure("/published"))
    // A missing version header is refused like an old one.
    assertEquals(400, request("/direct", version = None)._1)
  }

  @Test def concurrentValidTokensAllPass(): Unit = {
    val clientPolicy = new APITokenPolicy("server-key")
    // 400 distinct clients, each with its own token, sent from 24 threads at once; the assert
    // needs all of them to get 200.
    val tokens = (1 to 400).map(n => s"client-$n" -> clientPolicy.generate(s"client-$n"))
    val pool = Executors.newFixedThreadPool(24)
    try {
      val statuses = pool.invokeAll(tokens.map(t => new Callable[Int] { def call() = request("/direct", credentials = Some(t))._1 }).asJava)
      assertEquals("requests refused", 0, statuses.asScala.count(_.get != 200))
    } finally pool.shutdown()
  }

  @Test def webSocketVersionGate(): Unit = {
    assertEquals(200, request("/upgrade", version = Some("19"))._1)
    // When the header is absent the upgrade route reads the apiVersion query parameter; a
    // non-numeric value or no version at all gives 400, for GET and POST alike.
    assertEquals(200, request("/upgrade?apiVersion=20", version = None)._1)
    assertEquals(400, request("/upgrade", version = Some("5"))._1)
    assertEquals(400, request("/upgrade?apiVersion=x", version = None)._1)
    assertEquals(400, request("/upgrade", version = None)._1)
    assertEquals(400, request("/upgrade", method = "POST", version = None)._1)
  }

  @Test def failuresMapToStatusCodes(): Unit = {
    implicit val log = system.log
    import system.dispatcher
    def statusFor(message: String): StatusCode = {
      val response = Promise[HttpResponse]()
      // No live connection is involved; the completer fulfils the promise with whatever response
      // HttpUtils builds.
      val work = FailureHTTPWork(null, response.success(_))
      // The exception message is an error code's name, and the expected status follows from it:
      // text that names no code must give 500.
      HttpUtils.externalWorkFailure(work, new Exception(message), work.completer)
      Await.result(response.future, 10.seconds).status
    }
    assertEquals(StatusCodes.InternalServerError, statusFor(ErrorCodes.INNER_API_SERVER_ERROR.toString))
    assertEquals(StatusCodes.BadRequest, statusFor(ErrorCodes.CLIENT_ERROR.toString))
    assertEquals(StatusCodes.Unauthorized, statusFor(ErrorCodes.UNAUTHORIZED.toString))
    // The expected mapping for WRONG_CREDENTIALS is 200, not 401.
    assertEquals(StatusCodes.OK, statusFor(ErrorCodes.WRONG_CREDENTIALS.toString))
    assertEquals(StatusCodes.InternalServerError, statusFor("no such code"))
  }
}
