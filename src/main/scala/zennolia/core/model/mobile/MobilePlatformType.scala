package zennolia.core.model.mobile

/**
  * Mobile Platform Type Enumeraion
  */
object MobilePlatformType extends Enumeration {
  type MobilePlatformType = Value
  /**
   * Names come from the val names; ids 0 and 1 follow declaration order.
   */
  val ANDROID, IOS = Value
}
