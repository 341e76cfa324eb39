/*
 * Describes the JSON for an indoor/outdoor detection exchange: a request that nests GPS telemetry
 * beside a fused location, and a result with a status flag and a location type. The spray-json
 * formats turn these classes to and from JSON, and SprayJsonSupport lets Akka HTTP use them
 * directly.
 */
package zennolia.framework.model.rps.protocol

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import zennolia.framework.model.rps.protocol.LocationType.LocationType
import spray.json.{DefaultJsonProtocol, DeserializationException, JsNumber, JsValue, RootJsonFormat}

case class DeviceFusedLocation(latitude: Double, longitude: Double, accuracy: Float)

case class DeviceGPSLocation(latitude: Double, longitude: Double, satellitesUsedInFix: Int, accuracy: Float)

case class DeviceTelemetrics(deviceGPSLocation: DeviceGPSLocation)

case class IODetectionRequest(deviceTelemetrics: DeviceTelemetrics, deviceFusedLocation: DeviceFusedLocation)

case class IODetectionRequestResult(status: Boolean, locationType: LocationType)

object LocationType extends Enumeration {
  type LocationType = Value
  /**
   * The ids follow declaration order (UNKNOWN 0, INDOOR 1, OUTDOOR 2), so reordering these changes
   * the numbers on the wire.
   */
  val UNKNOWN, INDOOR, OUTDOOR = Value
}

object FusedProtocol extends SprayJsonSupport with DefaultJsonProtocol {
  // Location types travel as their numeric enumeration id
  implicit object LocationTypeFormat extends RootJsonFormat[LocationType] {
    override def write(locationType: LocationType): JsValue =
      JsNumber(locationType.id)

    override def read(json: JsValue): LocationType = json match {
      // toInt truncates, so 1.7 reads as INDOOR; an id outside 0 to 2 makes the Enumeration lookup
      // throw.
      case JsNumber(locationType) ⇒ LocationType(locationType.toInt)
      case _ ⇒ throw new DeserializationException("LocationType int expected")
    }
  }
  /**
   * These formats are initialised in order, so a nested class's format must come before the
   * formats that use it.
   */
  implicit val DeviceFusedLocationFormat = jsonFormat3(DeviceFusedLocation)
  implicit val DeviceGPSLocationFormat = jsonFormat4(DeviceGPSLocation)
  implicit val DeviceTelemetricsFormat = jsonFormat1(DeviceTelemetrics)
  implicit val IODetectionRequestFormat = jsonFormat2(IODetectionRequest)
  implicit val IODetectionRequestResultFormat = jsonFormat2(IODetectionRequestResult)
}
