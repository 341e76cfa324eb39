package zennolia.core.work

import akka.actor.ActorRef

/**
  * Any work that is sent using the atleastOnceDeliveryChannel needs to have a unique ID associated with it.
  */
trait AtLeastOnceDeliveryWork extends Work{
  /**
    * This ID should be the SAME when resending the same message and should be DIFFERENT for each new message
    */
  def messageID: String

  /**
    * This is the Actor that will be sending the work
    */
  def atLeastOnceDeliveryActor: ActorRef

  /**
    * if this configured, the passivation responses will go here rather than the sender
    */
  def responseActor: Option[ActorRef] = None
}
