/*
 * Immutable address-ID and probability pair; the name and accuracy may be absent.
 */
package zennolia.framework.model.rps

case class LocationProbability(addressID: Long, fullAddressName: Option[String], probability: Float, accuracy: Option[Float])
