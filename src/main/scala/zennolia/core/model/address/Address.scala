/*
 * Holds one postal location as an immutable value: country, city, street and building are
 * required, finer parts down to room are optional, and it has two coordinates.
 */
package zennolia.core.model.address

import zennolia.core.model.user.AddressType.AddressType

/**
 * The address type reuses the enumeration from the user model package.
 */
case class Address(addressID: Option[Long],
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
                   addressType: Option[AddressType],
                   label: Option[String])
