/*
 * Holds one mobile device record: required device ID, platform and platform version, plus optional
 * id, manufacturer, model and user ID.
 */
package zennolia.core.model.mobile

import zennolia.core.model.mobile.MobilePlatformType._

case class DeviceInfo(id: Option[Long] = None,
                      deviceID: String,
                      manufacturer: Option[String] = None,
                      model: Option[String] = None,
                      platform: MobilePlatformType,
                      platformVersion: String,
                      userID: Option[Int] = None)
