/*
 * Base type for commands that render to JSON, with compact-string forms built from the two
 * abstract JSON methods.
 */
package zennolia.core.api

import akka.actor.ActorRef
import spray.json.JsValue

abstract class Command {
  var httpActor: Option[ActorRef] = None;
  def getJson: JsValue;
  def getJsonAsString: String = { getJson.compactPrint }
  def getJsonStringWithCommandID(): String = { getJsonWithCommandID().compactPrint }
  def getJsonWithCommandID(): JsValue;
}
