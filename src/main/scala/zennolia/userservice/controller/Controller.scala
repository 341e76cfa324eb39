/*
 * Relays messages both ways between two child actors, a model manager and a view manager, each
 * handed this actor's reference when created.
 */
package zennolia.userservice.controller

import zennolia.core.actor.Actor
import zennolia.userservice.model.ModelManager
import zennolia.userservice.view.ViewManager

class Controller extends Actor {
  // Routes messages between the model and view managers based on the sender's path
  override def receive = {

    // The hard-coded prefix only matches while this actor is named user-service-controller in
    // user-service-actor-system.
    case message if sender().path.toString.startsWith("akka://user-service-actor-system/user/user-service-controller/model-manager") =>
      m_viewManager ! message

    case message if sender().path.toString.startsWith("akka://user-service-actor-system/user/user-service-controller/view-manager") =>
      m_modelManager ! message

  }

  val m_viewManager = context.actorOf(ViewManager.props(self), "view-manager")

  val m_modelManager = context.actorOf(ModelManager.props(self), "model-manager")

}
