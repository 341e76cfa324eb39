/*
 * Defines a settings message that carries an optional push token, sound and locale to FDX clients,
 * and the spray-json formats that write it to and read it from JSON. The message's getJson hands
 * off to the protocol object, which needs its implicit formats in scope. cloneMessage replaces
 * only the recipients and the push flag, and keeps the ID, type and settings data.
 */
package zennolia.core.services.fdx.messages

import zennolia.core.configuration.APIVersion.APIVersion
import zennolia.core.configuration.APIVersion
import zennolia.core.model.user.LocaleType.LocaleType
import zennolia.core.services.fdx.client.FDXClientType.FDXClientType
import zennolia.core.services.fdx.client.FDXClientType
import zennolia.core.services.fdx.messages.FDXMessageType.FDXMessageType
import zennolia.core.view.protocol.CommonProtocol
import spray.json.{DefaultJsonProtocol, DeserializationException, JsString, JsValue, RootJsonFormat, enrichAny}

case class FDXClientSettingsData(
    pushNotificationToken: Option[String],
    sound: Option[String],
    locale: Option[LocaleType]
)

case class FDXClientSettingsMessage(
    recipientsClientIDs: Option[List[String]],
    fdxClientSettingsData: FDXClientSettingsData,
    messageID: String,
    messageType: FDXMessageType = FDXMessageType.FDX_SETTINGS,
    isSentPushNotification: Option[Boolean] = None
) extends Message {

  override def cloneMessage(recipientsClientIDs: Option[List[String]],
                            isSentPushNotification: Option[Boolean]): FDXClientSettingsMessage = {
    this.copy(recipientsClientIDs = recipientsClientIDs, isSentPushNotification = isSentPushNotification)
  }

  override def supportedVersion: APIVersion = APIVersion.v13

  /**
   * localeOption is ignored, so the JSON is the same for any locale passed in.
   */
  override def getJson(localeOption: Option[LocaleType] = None): JsValue = {
    FDXClientSettingsMessageProtocol.getJson(this)
  }
}

object FDXClientSettingsMessageProtocol extends DefaultJsonProtocol {
  import FDXMessageTypeProtocol._
  import CommonProtocol.LocaleTypeFormat

  /**
   * Writes an FDXClientType as its name string.
   */
  implicit object RouterTypeFormat extends RootJsonFormat[FDXClientType] {

    def write(fdxClientType: FDXClientType): JsValue = JsString(fdxClientType.toString)

    /**
     * A string matching no enum value, or any JSON value that is not a string, throws
     * DeserializationException.
     */
    def read(json: JsValue): FDXClientType = json match {
      // Read accepts exactly what write emits, the enum's toString.
      case JsString(fdxClientType) => FDXClientType.values.find(_.toString == fdxClientType)
        .getOrElse(throw new DeserializationException(s"FDX client type expected, recieved $fdxClientType"))
      case _                       => throw new DeserializationException("FDX client type int expected")
    }
  }

  /**
   * Uses the imported LocaleTypeFormat for the locale field. By spray-json's default, None fields
   * are left out of the written object.
   */
  implicit val FDXClientSettingsDataFormat: RootJsonFormat[FDXClientSettingsData] =
    jsonFormat3(FDXClientSettingsData)
  /**
   * Uses FDXMessageTypeProtocol's implicit format for messageType.
   */
  implicit val FDXClientSettingsFormat: RootJsonFormat[FDXClientSettingsMessage] =
    jsonFormat5(FDXClientSettingsMessage)

  def getJson(fdxClientSettingsMessage: FDXClientSettingsMessage): JsValue = fdxClientSettingsMessage.toJson
}
