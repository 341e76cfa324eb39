/*
 * Runs an HTTP server inside an actor and turns each request into a message for another actor.
 * POST requests under CPE are unmarshalled from JSON and sent, together with a completer for the
 * response, to a child actor created during construction. A GET on HealthCheck is answered
 * directly, and the sanity check is forwarded to the controller. The bind result comes back to
 * this actor as a message, and receive stores the binding so that postStop can release it.
 */
package zennolia.userservice.view.listener

import akka.actor.{ActorRef, ActorSystem, Props, Status}
import akka.http.scaladsl.Http
import akka.http.scaladsl.Http.ServerBinding
import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport._
import akka.http.scaladsl.model.HttpResponse
import akka.http.scaladsl.model.StatusCodes.OK
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import akka.stream.ActorMaterializer
import akka.util.Timeout
import zennolia.core.actor.Actor
import zennolia.core.view.protocol.{CPELoginRequest, UpdateUserDetailsRequest}
import zennolia.core.view.protocol.UserServiceProtocol._
import zennolia.userservice.configuration.{ConstSettings, Settings}
import zennolia.userservice.view.cpe.CPEClientAPI
import zennolia.userservice.work.{CPELoginWork, SanityHealthCheckWork, UpdateUserDetailsWork}

import scala.concurrent.ExecutionContextExecutor

/**
  * User Service : HTTP Listener
  */
object UserServiceHTTPListener
{
  def props( controller : ActorRef, viewManager : ActorRef ) : Props = Props( new UserServiceHTTPListener( controller, viewManager ) )
}

/**
 * The same controller and view manager references are also handed to the child actor that handles
 * the CPE work.
 */
class UserServiceHTTPListener( m_controller : ActorRef, m_viewManager : ActorRef ) extends Actor
{
  // --------------------------------------------------------------------------------
  //  Initialise Akka Stream / HTTP Environment.
  // --------------------------------------------------------------------------------

  // Actor System :
  implicit val m_system : ActorSystem = context.system

  // Flow Materialiser :
  implicit val m_materializer : ActorMaterializer = ActorMaterializer()

  // Execution Context for Futures :
  implicit val m_executionContext : ExecutionContextExecutor = m_system.dispatcher

  // --------------------------------------------------------------------------------
  //  Service Configuration :
  // --------------------------------------------------------------------------------

  val m_settings = Settings(m_system)
  val USER_SERVICE_PORT = m_settings.SERVICE_PORT
  implicit val REQUEST_TIMEOUT : Timeout = m_settings.NETWORK_TIMEOUT

  // Server Binding :
  var m_serverBinding : Option[ServerBinding] = None

  // --------------------------------------------------------------------------------
  //  Service Architecture :
  // --------------------------------------------------------------------------------

  val m_cpeClientAPI = context.actorOf( CPEClientAPI.props( m_controller, m_viewManager ), "cpe-worker" )

  // --------------------------------------------------------------------------------
  //  Actor Lifecycle :
  // --------------------------------------------------------------------------------

  override def preStart() : Unit = {

    import akka.pattern.pipe

    // route is a val set during construction, which finishes before Akka calls preStart, so it is
    // already defined here; binding starts asynchronously.
    val binding = Http(m_system).bindAndHandle( route, ConstSettings.SERVICE_BIND_HOST, USER_SERVICE_PORT )

    // pipe the Future[ServerBinding] to self() as a message [[akka.http.scaladsl.Http.ServerBinding]]
    binding pipeTo self
  }

  override def postStop() : Unit = {
    // unbind returns a Future that is not awaited, so the port may still be held briefly after the
    // actor stops.
    m_serverBinding.foreach( _.unbind() ) // release the server binding, if any
  }

  // --------------------------------------------------------------------------------
  //  Message Handling :
  // --------------------------------------------------------------------------------

  val route : Route =
  // The ~ operator tries each alternative in order. A request that matches no branch is rejected,
  // for example a POST to an unknown path.
  post {
    pathPrefix( "CPE" ) {
      path( "CPELoginRequest" ) {

        entity( as[CPELoginRequest] ) {
          request => {
            // completeWith supplies a function HttpResponse => Unit; the HTTP request stays open
            // until the work's receiver calls it.
            completeWith( instanceOf[HttpResponse] ) { completer =>
              m_cpeClientAPI ! CPELoginWork(
                request
                , None
                , None
                , None
                , completer
              )
            }
          }
        }
      } ~
      path( "UpdateUserDetailsRequest" ) {
        // A body that fails to unmarshal is rejected here, so no work message is sent.
        entity( as[UpdateUserDetailsRequest] ) {
          request => {
            completeWith( instanceOf[HttpResponse] ) { completer =>
              m_cpeClientAPI ! UpdateUserDetailsWork( request, completer )
            }
          }
        }
      }
    }
  } ~
  get {
    // pathPrefix matches any GET path beginning with HealthCheck, so deeper paths under it also
    // get OK.
    pathPrefix( "HealthCheck" ) {
      // This answers without contacting any other actor, so it only shows that the listener is
      // bound and running.
      complete( OK )
    } ~
    pathPrefix( "UserService" ) {
      pathPrefix( "External-Services" ) {
        path( "SanityHealthCheck" ) {
          completeWith( instanceOf[HttpResponse] ) { completer =>
            // This request goes to the controller rather than the CPE child actor.
            m_controller ! SanityHealthCheckWork( completer )
          }
        }
      }
    }
  }

  override def receive : Receive = {
    // This message arrives only when the piped bind Future succeeds.
    case sb@ServerBinding(localAddress) =>
      log.info( s"User service bound to $localAddress" )
      m_serverBinding = Some( sb )
    // A failed bind arrives through pipeTo; with no listener the service cannot work, so the
    // actor system is terminated, which ends the process (see Main)
    case Status.Failure( cause ) =>
      log.error( s"User service cannot bind port $USER_SERVICE_PORT : $cause" )
      context.system.terminate()
  }

}
