package zennolia.core.work

/**
  * Holder for persistance work. Holds persistence type.
  *
  * @param atLeastOnceDeliveryPersistanceWorkType Type of the AtLeastOnceDeliveryPersistanceWork.
  * @tparam T Type of wrapped AtLeastOnceDeliveryPersistanceWork.
  */
case class AtLeastOnceDeliveryPersistanceWorkHolder[T](atLeastOnceDeliveryPersistanceWorkType: T)
