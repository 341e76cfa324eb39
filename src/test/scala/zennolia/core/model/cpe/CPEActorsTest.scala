/*
 * Drives two CPE actors with test probes in place of the controller and model manager. The
 * connectivity monitor merges the online flags of its listed modules into one network state. It
 * sends SetNetworkOnlineStateWork to the controller on each counted report, and it sends
 * ConnectivityChangeWork to both probes only when the overall state flips. The map loader asks the
 * controller for LoadMapView, takes Status replies as load results, reports MAP_MODULE to the
 * model manager and loads again when connectivity returns or a reload is asked for.
 */
package zennolia.core.model.cpe

import akka.actor.{ActorSystem, Status}
import akka.testkit.TestProbe
import org.junit.{After, Test}
import zennolia.core.api.cpe._
import zennolia.core.model.cpe.connectivity.{ModuleType, ModulesConnectivityMonitor}
import zennolia.core.model.cpe.map.MapLoader

import scala.concurrent.Await
import scala.concurrent.duration._

class CPEActorsTest {

  implicit val system = ActorSystem("cpe-actors-test")

  @After def stop(): Unit = Await.result(system.terminate(), 30.seconds)

  @Test def connectivityMonitorReportsTheOverallState(): Unit = {
    val (controller, modelManager) = (TestProbe(), TestProbe())
    val monitor = system.actorOf(ModulesConnectivityMonitor.props(controller.ref, modelManager.ref,
      List(ModuleType.API_SERVER_SERVICE_MODULE, ModuleType.MAP_MODULE), 300.millis))

    // recorded before the start delay, reported once it passes
    monitor ! SetModuleConnectivityWork(ModuleType.API_SERVER_SERVICE_MODULE, isOnline = true)
    // The first report comes only after the 300 ms start delay, and it is false because MAP_MODULE
    // has not reported online yet.
    controller.expectMsg(2.seconds, SetNetworkOnlineStateWork(false))

    monitor ! SetModuleConnectivityWork(ModuleType.MAP_MODULE, isOnline = true)
    // With both listed modules online the overall state flips: one online-state message, then a
    // change notice to the controller and to the model manager.
    controller.expectMsg(SetNetworkOnlineStateWork(true))
    controller.expectMsg(ConnectivityChangeWork(true))
    modelManager.expectMsg(ConnectivityChangeWork(true))

    monitor ! SetModuleConnectivityWork(ModuleType.MAP_MODULE, isOnline = true)
    // A repeated true still sends the online state again, but with no flip there is no change
    // notice.
    controller.expectMsg(SetNetworkOnlineStateWork(true))

    // CNC_SERVICE_MODULE is not in the monitored list, so this report must give no message; the
    // false expected below comes from the API server going offline.
    monitor ! SetModuleConnectivityWork(ModuleType.CNC_SERVICE_MODULE, isOnline = false)
    monitor ! SetModuleConnectivityWork(ModuleType.API_SERVER_SERVICE_MODULE, isOnline = false)
    controller.expectMsg(SetNetworkOnlineStateWork(false))
    controller.expectMsg(ConnectivityChangeWork(false))
    modelManager.expectMsg(ConnectivityChangeWork(false))
    controller.expectNoMsg(500.millis)
    modelManager.expectNoMsg(100.millis)
  }

  @Test def mapLoaderRetriesUntilTheMapLoads(): Unit = {
    val (controller, modelManager) = (TestProbe(), TestProbe())
    val loader = system.actorOf(MapLoader.props(controller.ref, modelManager.ref))
    controller.expectMsg(LoadMapView())
    loader ! ReloadMapView()
    loader ! ConnectivityChangeWork(true)
    loader ! Status.Failure(new Exception("no map"))
    // A failed load must not report the map module online, and no message may reach the model
    // manager.
    modelManager.expectNoMsg(500.millis)

    loader ! Status.Success(LoadMapView())
    modelManager.expectMsg(SetModuleConnectivityWork(ModuleType.MAP_MODULE, isOnline = true))
    // After a successful load the loader must not ask the controller for another one.
    controller.expectNoMsg(500.millis)

    loader ! ConnectivityChangeWork(false)
    // Losing connectivity does not start a load; regaining it below does.
    controller.expectNoMsg(300.millis)
    loader ! ConnectivityChangeWork(true)
    controller.expectMsg(LoadMapView())
    loader ! Status.Success(LoadMapView())
    modelManager.expectMsg(SetModuleConnectivityWork(ModuleType.MAP_MODULE, isOnline = true))

    loader ! ReloadMapView()
    // A reload first marks the map module offline and then asks for exactly one new load.
    modelManager.expectMsg(SetModuleConnectivityWork(ModuleType.MAP_MODULE, isOnline = false))
    controller.expectMsg(LoadMapView())
    controller.expectNoMsg(500.millis)
  }
}
