package zennolia.core.model.cpe.map

import akka.actor.{ ActorRef, Cancellable, Props, Status }
import zennolia.core.actor.Actor
import zennolia.core.api.cpe.{ ConnectivityChangeWork, LoadMapView, ReloadMapView, SetModuleConnectivityWork }
import zennolia.core.model.cpe.connectivity.ModuleType

import scala.concurrent.duration._

/**
 * Companion of the [[MapLoader]] class.
 */
object MapLoader {
  /**
   * Creates properties for the [[MapLoader]] class.
   *
   * @param controller   The controller to which to send messages.
   * @param modelManager The model manager to which to send messages.
   * @return Props for the [[MapLoader]] class.
   */
  def props(
    controller:   ActorRef,
    modelManager: ActorRef
  ): Props = Props(new MapLoader(controller, modelManager))
}

/**
 * Loads a map view and reloads it whenever requested.
 *
 * @param m_controller   The controller to which to send messages.
 * @param m_modelManager The model manager to which to send messages.
 */
class MapLoader(
    m_controller:   ActorRef,
    m_modelManager: ActorRef
) extends Actor {

  /** Implicit execution context, use same dispatcher as ourselves. */
  implicit val m_executionContext = context.system.dispatcher

  /** A scheduled map view loading cancellable. Set when a load cycle is scheduled, cleared on successful loading. */
  var initializeMapViewCancellable: Option[Cancellable] = None

  // Sets the scheduler to load the initial map upon actor start
  override def preStart() {
    initializeScheduler()
  }

  /**
   * Initializes the schedule of trying to load a map view.
   *
   * Always halted upon successful loading of a map view.
   */
  def initializeScheduler() {
    // The guard keeps at most one repeating schedule alive, so repeated calls never start
    // duplicate load cycles.
    if (initializeMapViewCancellable.isEmpty) {
      // The first LoadMapView goes to the controller at once, then again every 30 seconds until it
      // is cancelled.
      initializeMapViewCancellable = Some(
        context.system.scheduler.schedule(
          0.seconds,
          30.seconds,
          m_controller,
          LoadMapView()
        )
      )
    }
  }

  override def receive = init

  /**
   * Initial state of the actor.
   *
   * Tries to load a map view, any requests to reload a map view will be swallowed.
   *
   * @return Standard actor receive partial function.
   */
  def init: Receive = {
    // Only a success ends the retry cycle. Any other reply leaves the schedule running.
    case Status.Success(ch: LoadMapView) => loadMapViewSuccess()
    // A load cycle is already running in this state, so reload requests add nothing.
    case ReloadMapView()                 => // Swallow
    case ConnectivityChangeWork(c)       => // Swallow
  }

  /**
   * When working, the time of initial load of map has already passed. Therefore:
   *
   * - ReloadMapView will trigger a new round of load cycle,
   * - Same for connectivity change if it has ended up with connectivity.
   *
   * @return Standard actor receive partial function.
   */
  def working: Receive = {
    case ReloadMapView()           => reloadMapView()
    case ConnectivityChangeWork(c) => connectivityChangeWork(c)
  }

  /**
   * Action to take on connectivity change work.
   * Reinitializes the state of the actor when connectivity is back.
   *
   * @param hasConnectivity Whether the connectivity was regained, or lost.
   */
  def connectivityChangeWork(hasConnectivity: Boolean) {
    // Losing connectivity leaves the current map and the working state untouched.
    if (hasConnectivity) {
      scheduleReloadMapAndBecomeInit()
    }
  }

  /**
   * Schedules a reload map cycle, and reverts to the init state.
   */
  def scheduleReloadMapAndBecomeInit() {
    initializeScheduler()
    context.become(init)
  }

  /**
   * Action to take when loading a map view is successful.
   */
  def loadMapViewSuccess() {
    // Cancel and clear the schedule so that the next initializeScheduler call passes its isEmpty
    // guard and starts a fresh cycle.
    initializeMapViewCancellable foreach { _.cancel() }
    initializeMapViewCancellable = None
    m_modelManager ! SetModuleConnectivityWork(
      ModuleType.MAP_MODULE,
      isOnline = true
    )
    context.become(working)
  }

  /**
   * Action to take when a map reload was requested.
   *
   * Sets the connectivity module state, then schedules a reload cycle and becomes init.
   */
  def reloadMapView() {
    // The map module stays offline until the next successful load sets it online again.
    m_modelManager ! SetModuleConnectivityWork(
      ModuleType.MAP_MODULE,
      isOnline = false
    )
    scheduleReloadMapAndBecomeInit()
  }
}
