/*
 * Defines location records, which hold a timestamp, an optional geodetic fix, an optional civic
 * address and three enumerated tags, along with their spray-json formats. Each enumeration is
 * written as a JSON number of its id and read back by id. The case class formats are built from
 * their field lists and depend on those enum formats and on a shared address-type format.
 */
package zennolia.core.model.records

import zennolia.core.model.records.LocationIO.LocationIO
import zennolia.core.model.records.LocationProvider.LocationProvider
import zennolia.core.model.records.LocationSource.LocationSource
import zennolia.core.model.user.AddressType.AddressType
import zennolia.core.view.protocol.CommonProtocol
import spray.json._

case class AdvancedLocation (
    locationTimestamp: Long,
    advancedGeodeticLocation: Option[AdvancedGeodeticLocation],
    civicLocation: Option[CivicLocation],
    locationProvider: LocationProvider,
    locationSource: LocationSource,
    locationIO: LocationIO
)

case class AdvancedGeodeticLocation (
    longitude: Double,
    latitude: Double,
    altitude: Option[Int],
    horizontalAccuracy: Option[Float],
    verticalAccuracy: Option[Float],
    confidenceInAccuracy: Option[Float],
    bearing: Option[Float],
    speed: Option[Float]
)

case class CivicLocation(
    country: String,
    state: Option[String],
    city: String,
    street: String,
    building: String,
    entrance: Option[String],
    floor: Option[String],
    apartment: Option[String],
    room: Option[String],
    longitude: Double,
    latitude: Double,
    addressType: AddressType,
    label: Option[String]
)

object AdvancedLocationProtocol extends DefaultJsonProtocol {

    /**
     * Writes the id as a JSON number. Reading truncates with toInt, so 2.9 becomes 2 (AML), and
     * Enumeration.apply throws NoSuchElementException for an id with no value, such as 7.
     */
    implicit object LocationProviderFormat extends RootJsonFormat[LocationProvider.Value] {
        override def write(locationProvider: LocationProvider.Value): JsValue = JsNumber(locationProvider.id)
        override def read(json: JsValue): LocationProvider.Value = json match {
            case JsNumber(locationProvider) => LocationProvider.apply(locationProvider.toInt)
            case unknown => throw new DeserializationException(s"EventType int expected, recieved $unknown")
        }
    }

    /**
     * Uses the same numeric encoding as the provider format, so WIFI is written as 1.
     */
    implicit object LocationSourceFormat extends RootJsonFormat[LocationSource.Value] {
        override def write(locationSource: LocationSource.Value): JsValue = JsNumber(locationSource.id)
        override def read(json: JsValue): LocationSource.Value = json match {
            case JsNumber(locationSource) => LocationSource.apply(locationSource.toInt)
            case unknown => throw new DeserializationException(s"EventType int expected, recieved $unknown")
        }
    }

    implicit object LocationIOFormat extends RootJsonFormat[LocationIO.Value] {
        override def write(locationIO: LocationIO.Value): JsValue = JsNumber(locationIO.id)
        override def read(json: JsValue): LocationIO.Value = json match {
            case JsNumber(locationIO) => LocationIO.apply(locationIO.toInt)
            case unknown => throw new DeserializationException(s"EventType int expected, recieved $unknown")
        }
    }

    /**
     * Option fields are left out of the JSON when None and read as None when missing.
     */
    implicit val AdvancedGeodeticLocationFormat = jsonFormat8(AdvancedGeodeticLocation)
    /**
     * The implicit below is local to this block, so it applies only to this format.
     */
    implicit val CivicLocationFormat = {
        // the address type format is taken from the common protocol
        implicit val addressTypeFormat = CommonProtocol.AddressTypeFormat
        jsonFormat13(CivicLocation)
    }
    /**
     * Declared after the geodetic and civic formats because object vals initialize top to bottom,
     * and jsonFormat6 would otherwise capture them as null.
     */
    implicit val AdvancedLocationFormat = jsonFormat6(AdvancedLocation)
}

/**
 * Ids follow declaration order from 0 (RPS is 0, ANI_ALI is 3) and are the wire values, so
 * reordering or inserting members changes how stored JSON decodes.
 */
object LocationProvider extends Enumeration {
    type LocationProvider = Value
    val
        RPS,
        DEVICE_BASED_LOCATION,
        AML,
        ANI_ALI
    = Value
}

object LocationSource extends Enumeration {
    type LocationSource = Value
    val
        GPS,
        WIFI,
        CELL,
        UNKNOWN
    = Value
}

/**
 * Ids run from 0 to 2, so this UNKNOWN is 2 while LocationSource.UNKNOWN is 3.
 */
object LocationIO extends Enumeration {
    type LocationIO = Value
    val
        INDOOR,
        OUTDOOR,
        UNKNOWN
    = Value
}
