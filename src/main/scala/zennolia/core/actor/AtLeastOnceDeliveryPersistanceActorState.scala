package zennolia.core.actor

import zennolia.core.work.AtLeastOnceDeliveryPersistanceWork

import scala.collection.immutable

/**
  * The queue of works waiting for delivery; its head is the work being delivered.
  *
  * @param waitingQueue works in the order they were added
  */
case class AtLeastOnceDeliveryPersistanceActorState(
  waitingQueue: immutable.Queue[AtLeastOnceDeliveryPersistanceWork] = immutable.Queue()) {

  def add(addWorkEvent: AddWorkEvent): AtLeastOnceDeliveryPersistanceActorState =
    copy(waitingQueue.enqueue(addWorkEvent.atLeastOnceDeliveryPersistanceWork))

  def delete(deleteWorkEvent: DeleteWorkEvent): AtLeastOnceDeliveryPersistanceActorState =
    copy(waitingQueue.filterNot(_.messageID == deleteWorkEvent.messageID))

  def getWorkingItem: Option[AtLeastOnceDeliveryPersistanceWork] = waitingQueue.headOption
}
