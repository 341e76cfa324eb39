/*
 * A latitude and longitude pair with an optional address text.
 */
package zennolia.core.model.location

case class Location(latitude: Double, longitude: Double, address: Option[String])
