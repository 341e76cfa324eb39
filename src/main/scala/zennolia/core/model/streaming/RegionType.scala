package zennolia.core.model.streaming

/**
  * Region of a server that a CNC uses (SIP server, network benchmark)
  */
object RegionType extends Enumeration {
  type RegionType = Value
  val US_EAST, US_WEST, EU_WEST, EU_CENTRAL, ASIA_PACIFIC = Value
}
