package zennolia.core.view.protocol

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import spray.json.{DefaultJsonProtocol, RootJsonFormat}

/**
 * HTTP reply formats, with akka-http's marshalling of spray-json.
 */
object HTTPProtocolAkkaHTTP extends DefaultJsonProtocol with SprayJsonSupport {
  implicit val RequestFailureFormat: RootJsonFormat[RequestFailure] = jsonFormat3(RequestFailure)
}
