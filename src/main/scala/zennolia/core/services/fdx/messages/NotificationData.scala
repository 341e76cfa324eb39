/*
 * Defines a notification payload and its spray-json format for reading and writing it as a JSON
 * object.
 */
package zennolia.core.services.fdx.messages

import org.joda.time.DateTime
import zennolia.core.view.protocol.CommonProtocol._
import spray.json._

/**
 * The timestamp default applies only when built in code, taking the current time at construction.
 */
case class NotificationData(image: String, subimage: Option[String], title: Option[String], message: Option[String], timestamp: DateTime = DateTime.now())

object NotificationDataProtocol extends DefaultJsonProtocol {
  /**
   * None fields are left out of written JSON, and reading requires a timestamp because spray-json
   * ignores constructor defaults.
   */
  implicit val NotificationDataFormat = jsonFormat5(NotificationData)
}
