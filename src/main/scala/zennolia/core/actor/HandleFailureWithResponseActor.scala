/*
 * Message asking the delivery actor to handle a failure and report it to a given actor.
 */
package zennolia.core.actor

import akka.actor.ActorRef
import zennolia.core.work.AtLeastOnceDeliveryWork

case class HandleFailureWithResponseActor(atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork, responseActor: ActorRef)
