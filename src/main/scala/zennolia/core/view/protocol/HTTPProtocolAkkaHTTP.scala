package zennolia.core.view.protocol

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import spray.json.RootJsonFormat

/**
 * HTTP reply formats of HTTPProtocol, with akka-http's marshalling of spray-json.
 */
object HTTPProtocolAkkaHTTP extends SprayJsonSupport {
  implicit val RequestFailureFormat: RootJsonFormat[RequestFailure] = HTTPProtocol.RequestFailureFormat
}
