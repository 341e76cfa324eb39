/*
 * Lets Akka HTTP read and write ClientAPIToken as JSON through spray-json.
 */
package zennolia.core.api.core

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import spray.json.DefaultJsonProtocol

object ClientAPIProtocol extends SprayJsonSupport with DefaultJsonProtocol {
  /**
   * jsonFormat2 requires a case class with exactly two fields.
   */
  implicit val ClientAPITokenFormat = jsonFormat2(ClientAPIToken)
}
