package zennolia.core.protocol

import zennolia.core.work.AtLeastOnceDeliveryPersistanceWork

/**
  * Builds a work back from the JSON that PersistanceBaseProtocol wrote for it.
  */
trait PersistanceWorkFactory[T <: AtLeastOnceDeliveryPersistanceWork] {
  def getPersistanceWork(json: String): T
}
