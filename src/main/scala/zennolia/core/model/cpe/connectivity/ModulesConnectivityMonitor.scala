/*
 * Combines the online status of each configured module into one flag that is true only when every
 * module is online. preStart marks all modules offline and schedules one start check after the
 * configured delay. Until that check runs, module reports only update the map. Afterwards, each
 * report sends the flag to the controller, and a flip of the flag also sends a change to the
 * controller and the model manager.
 */
package zennolia.core.model.cpe.connectivity

import scala.collection.mutable
import scala.concurrent.ExecutionContextExecutor
import scala.concurrent.duration.FiniteDuration

import akka.actor.{ActorRef, ActorSystem, Props}

import zennolia.core.actor.Actor
import zennolia.core.api.cpe._
import zennolia.core.model.cpe.connectivity.ModuleType.ModuleType

/**
  * Implementation of actor that track state of all internet connective modules,
  * calculate of connectivity state and send this state to listeners
  */
class ModulesConnectivityMonitor(m_controller: ActorRef,
                                 m_modelManager: ActorRef,
                                 m_moduleTypes: List[ModuleType],
                                 m_checkConnectivityOnStartDelay: FiniteDuration)
  extends Actor{

  implicit val m_system: ActorSystem = context.system
  implicit val m_executionContext: ExecutionContextExecutor = m_system.dispatcher

  /**
   * Keys are fixed to the configured module types in preStart, so reports for other types are
   * rejected and the key set never grows.
   */
  val m_modulesConnectivityMap: mutable.Map[ModuleType, Boolean] = mutable.Map()
  var m_isCheckConnectivity: Boolean = false

  override def preStart(): Unit = {
    context.system.scheduler.scheduleOnce(m_checkConnectivityOnStartDelay,
      self, CheckConnectivityOnStartInnerWork())
    m_moduleTypes.foreach{ moduleType =>
      m_modulesConnectivityMap(moduleType) = false
    }
  }

  override def receive: Receive = {
    case SetModuleConnectivityWork(moduleType, isOnline) =>
      setModuleConnectivityWork(moduleType, isOnline)
    case CheckConnectivityOnStartInnerWork() =>
      checkConnectivityOnStartInnerWork()
  }

  def setModuleConnectivityWork(moduleType: ModuleType, isOnline: Boolean): Unit = {
    // Read before the update, so the change test compares the old flag with the new one.
    val previousConnectivityState = getConnectivityState()
    if (m_modulesConnectivityMap.contains(moduleType)) {
      m_modulesConnectivityMap.update(moduleType, isOnline)
      if (m_isCheckConnectivity) {
        checkConnectivityAndSendUpdate(previousConnectivityState)
      }
    } else {
      log.error(s"wrong module connectivity type: $moduleType. Possible types are $m_moduleTypes")
    }
  }

  def getConnectivityState(): Boolean = {
    // Example: with one module online and one offline the result is false; an empty map gives
    // true.
    m_modulesConnectivityMap.forall{
      case (_, value) => value
    }
  }

  def checkConnectivityAndSendUpdate(previousConnectivityState: Boolean): Unit = {
    val currentConnectivityState = getConnectivityState()
    sendNetworkOnlineState(currentConnectivityState)
    // A change is sent only on a flip, e.g. false to true when the last offline module reports
    // online.
    if (currentConnectivityState != previousConnectivityState) {
      sendConnectivityChange(currentConnectivityState)
    }
  }

  def sendNetworkOnlineState(hasConnectivity: Boolean): Unit = {
    m_controller ! SetNetworkOnlineStateWork(hasConnectivity)
  }

  def sendConnectivityChange(hasConnectivity: Boolean): Unit = {
    m_controller ! ConnectivityChangeWork(hasConnectivity)
    m_modelManager ! ConnectivityChangeWork(hasConnectivity)
  }

  def checkConnectivityOnStartInnerWork(): Unit = {
    // Sends only the online state, with no change message, even if modules came online earlier.
    m_isCheckConnectivity = true
    val connectivityState = getConnectivityState()
    m_controller ! SetNetworkOnlineStateWork(connectivityState)
  }
}

object ModulesConnectivityMonitor {
  def props(controller: ActorRef,
            modelManager: ActorRef,
            moduleTypes: List[ModuleType],
            checkConnectivityOnStartDelay: FiniteDuration) = {
    Props(new ModulesConnectivityMonitor(controller,
      modelManager,
      moduleTypes,
      checkConnectivityOnStartDelay))
  }
}
