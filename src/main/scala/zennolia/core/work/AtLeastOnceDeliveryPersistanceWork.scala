package zennolia.core.work

/**
 * Not an AtLeastOnceDeliveryWork: it declares messageID but has no delivery or response actor.
 */
trait AtLeastOnceDeliveryPersistanceWork extends PersistanceWork{
  /**
    * This ID should be the SAME when resending the same message and should be DIFFERENT for each new message
    */
  def messageID: String
}
