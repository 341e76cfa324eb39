/*
 * Provides implicit spray-json formats that convert RequestFailure and CPEAPIToken values to and
 * from JSON objects.
 */
package zennolia.core.view.protocol

import spray.json.{DefaultJsonProtocol, RootJsonFormat}

object HTTPProtocol extends DefaultJsonProtocol {

  /**
   * jsonFormat3 needs a three-argument constructor and uses the field names as the JSON keys.
   */
  implicit val RequestFailureFormat: RootJsonFormat[RequestFailure] = jsonFormat3(RequestFailure)
  implicit val CPEAPITokenFormat: RootJsonFormat[CPEAPIToken] = jsonFormat3(CPEAPIToken)

}
