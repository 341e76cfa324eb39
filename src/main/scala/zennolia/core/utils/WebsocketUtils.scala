/*
 * Lets a wrapped WebSocket upgrade route run only for a valid API version. The version is read
 * from a request header or, for a GET request without that header, from a query parameter.
 * CoreSettings must accept it, and every other case gets a bad request.
 */
package zennolia.core.utils

import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import zennolia.core.configuration.CoreSettings

import scala.concurrent.ExecutionContext

object WebsocketUtils {

  def apiVersionRoute(upgradeToWebSocketRoute: Route)(implicit ec: ExecutionContext): Route = {
    optionalHeaderValueByName(CoreSettings.API_VERSION_HEADER) {
      case Some(apiVersion) =>
        validateAPIVersionAndGetRoute(apiVersion, upgradeToWebSocketRoute)
      case None =>
        get {
          parameter(CoreSettings.API_VERSION_QUERY_PARAMETER.?) {
            case Some(apiVersion) =>
              validateAPIVersionAndGetRoute(apiVersion, upgradeToWebSocketRoute)
            case None =>
              HttpUtils.handleBadRequest("API Version not valid")
          }
        } ~ post {
          HttpUtils.handleBadRequest("Non existing API Version")
        }
    }
  }

  def validateAPIVersionAndGetRoute(apiVersionString: String, upgradeToWebSocketRoute: Route)(implicit ec: ExecutionContext): Route = {
    val apiVersion = CoreSettings.getApiVersion(Some(apiVersionString))
    if (CoreSettings.isVersionValid(apiVersion)) {
      upgradeToWebSocketRoute
    } else {
      HttpUtils.handleBadRequest("API Version not valid")
    }
  }

}
