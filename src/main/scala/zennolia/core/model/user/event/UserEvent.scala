package zennolia.core.model.user.event

import org.joda.time.DateTime
import spray.json.JsValue
import zennolia.core.model.user.event.UserEventType.UserEventType

object UserEventType extends Enumeration {
  type UserEventType = Value
  val REPORT, INSTANT_MESSAGE, WATCHME = Value
}

/**
 * An event in a user's history; its JSON carries "userEventType", on which reading dispatches.
 */
trait UserEvent {
  def userEventType: UserEventType

  def getJson: JsValue

  def getUserEventTimestamp: DateTime
}

/**
 * A user event that carries no data of its own.
 */
case class BasicUserEvent(userID: Int, userEventType: UserEventType, timestamp: DateTime) extends UserEvent {

  import spray.json._
  import zennolia.core.view.protocol.CommonProtocol.BasicUserEventFormat

  override def getJson: JsValue = this.toJson

  override def getUserEventTimestamp: DateTime = timestamp
}
