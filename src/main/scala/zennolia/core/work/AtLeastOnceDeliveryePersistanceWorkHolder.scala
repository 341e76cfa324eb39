package zennolia.core.work

/**
  * Holder for persistance work. Holds persistence type.
  *
  * @param atLeastOnceDeliveryePersistanceWorkType Type of the AtLeastOnceDeliveryPersistenceWork.
  * @tparam T Type of wrapped AtLeastOnceDeliveryPersistenceWork.
  */
case class AtLeastOnceDeliveryePersistanceWorkHolder[T](atLeastOnceDeliveryePersistanceWorkType: T)
