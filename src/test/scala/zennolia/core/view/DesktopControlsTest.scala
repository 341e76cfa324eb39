/*
 * Tests desktop JavaFX controls in real windows. The companion object starts the toolkit once, and
 * every access to a node goes through onFX, which runs the code on the FX application thread and
 * waits for its result. waitFor polls a condition the same way, and dialog finds the alert that is
 * showing. The tests cover the top bar's system-menu rows and alerts, the network error bar
 * animation, video frames and the no-video state, the timer, map page validation and image loading
 * with a default.
 */
package zennolia.core.view

import java.nio.ByteBuffer
import java.util.Optional
import java.util.concurrent.{Callable, CountDownLatch, FutureTask, TimeUnit}

import javafx.application.Platform
import javafx.concurrent.WorkerStateEvent
import javafx.event.{ActionEvent, Event, EventHandler}
import javafx.scene.Scene
import javafx.scene.control.{Button, ButtonBar, DialogPane, MenuBar, SeparatorMenuItem}
import javafx.scene.image.{Image, ImageView}
import javafx.scene.input.{MouseButton, MouseEvent}
import javafx.scene.layout.{HBox, StackPane}
import javafx.scene.paint.Color
import javafx.stage.{Stage, Window}
import org.junit.Assert._
import org.junit.{BeforeClass, Test}
import zennolia.core.view.animation.Animation
import zennolia.core.view.example.DesktopControlsExample.LocalMapPane
import zennolia.core.view.listeners.{ExitListener, MapListener, RestartListener, VideoStreamingListener}
import zennolia.core.view.panels.{TimerPane, VideoPlayerPane, VideoQualityPane}
import zennolia.core.view.utils.{CommonScreenResolution, ImageLoaderService}
import zennolia.core.view.windowsNewUI.systemMenu.VersionMenuItem
import zennolia.core.view.windowsNewUI.{NetworkErrorBar, NoVideoBasePane, TopBar, WindowDecorator}

import scala.collection.JavaConverters._

/**
  * The controls in real windows (JavaFX under Xvfb: DISPLAY=:99, see scripts/desktop-env.sh).
  */
object DesktopControlsTest {
  @BeforeClass def startFX(): Unit = {
    CommonScreenResolution.init(1920, 1080)
    val started = new CountDownLatch(1)
    // Platform.startup runs the runnable on the FX thread once the toolkit is up, and the latch
    // lets the test thread wait up to 30 s for that.
    Platform.startup(runnable(started.countDown()))
    // Otherwise closing the last window would shut the platform down, and later tests could not
    // show stages.
    Platform.setImplicitExit(false)
    started.await(30, TimeUnit.SECONDS)
  }

  def runnable(body: => Unit): Runnable = new Runnable { def run(): Unit = body }

  /**
   * The FutureTask carries the result or the exception back to the caller; get throws
   * TimeoutException after 30 s.
   */
  def onFX[T](body: => T): T = {
    val task = new FutureTask[T](new Callable[T] { def call(): T = body })
    Platform.runLater(task)
    task.get(30, TimeUnit.SECONDS)
  }

  /**
   * Polls every 50 ms for up to 10 s, evaluating the condition on the FX thread each time; it
   * returns one last evaluation, so a success that comes just at the deadline still counts.
   */
  def waitFor(condition: => Boolean): Boolean = {
    val deadline = System.currentTimeMillis() + 10000
    while (!onFX(condition) && System.currentTimeMillis() < deadline) Thread.sleep(50)
    onFX(condition)
  }

  /**
   * Fires a synthetic primary click with click count 1 straight at the node, with no real pointer
   * involved.
   */
  def click(node: javafx.scene.Node): Unit = Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
    MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null))

  /**
   * The first showing window whose scene root is a DialogPane, which is how an open alert is
   * found.
   */
  def dialog(): Option[DialogPane] = Window.getWindows.asScala.collectFirst {
    case window if window.isShowing && window.getScene.getRoot.isInstanceOf[DialogPane] => window.getScene.getRoot.asInstanceOf[DialogPane]
  }

  /**
   * The button whose data is APPLY; get throws if the pane has none.
   */
  def applyButton(pane: DialogPane): Button = pane.getButtonTypes.asScala
    .find(_.getButtonData == ButtonBar.ButtonData.APPLY).map(pane.lookupButton(_).asInstanceOf[Button]).get
}

class DesktopControlsTest {
  import DesktopControlsTest._

  @Test def windowDecoratorTopBarAndSystemMenu(): Unit = {
    // Volatile because the listeners set these on the FX thread and the test thread reads them.
    @volatile var (exited, restarted) = (false, false)
    // Builds and shows the stage on the FX thread and returns the items of the first menu in the
    // .system-menu bar.
    val (topBar, menuItems) = onFX {
      val stage = new Stage()
      val topBar = new TopBar(800, 40, new ImageView("/assets/images/logo-32x32.png"))
      val decorator = new WindowDecorator(40, 40, stage, true, "Zennolia")
      decorator.setExitListener(new ExitListener { def exit(): Unit = exited = true })
      decorator.setRestartListener(new RestartListener { def restart(): Unit = restarted = true })
      stage.setScene(new Scene(new HBox(topBar, decorator)))
      stage.show()
      topBar.initializeAfterShow("local", decorator)
      (topBar, topBar.lookup(".system-menu").asInstanceOf[MenuBar].getMenus.get(0).getItems.asScala.toList)
    }
    def visible = onFX(menuItems.map(_.isVisible))
    // arrow, network error, separator, update, version alone, version beside another row
    assertEquals(List(true, false, false, false, true, false), visible)
    // Going by the order in the comment above, initially only the arrow and the version on its own
    // row are visible; the last two items are version rows.
    assertTrue(menuItems.drop(4).forall(_.isInstanceOf[VersionMenuItem]))

    // Offline shows the network-error row, and the version moves from its own row to the row
    // beside another.
    onFX(topBar.setNetworkOnlineState(false))
    assertEquals(List(true, true, false, false, false, true), visible)
    // An available update also shows the separator and the update row.
    onFX(topBar.setUpdateAvailableState())
    assertEquals(List(true, true, true, true, false, true), visible)
    // Back online hides only the network-error row; the version stays beside the update row.
    onFX(topBar.setNetworkOnlineState(true))
    assertEquals(List(true, false, false, true, false, true), visible)

    // the update row's button opens the update alert, whose button calls the restart listener
    onFX(click(menuItems(3).getGraphic.lookup(".system-menu-update-button")))
    assertTrue(waitFor(dialog().isDefined))
    onFX(click(applyButton(dialog().get)))
    // The click ran inside onFX, so the listener has already set the flag.
    assertTrue(restarted)
    assertTrue(waitFor(dialog().isEmpty))

    // close opens the exit alert, whose Yes calls the exit listener
    Platform.runLater(runnable(topBar.getScene.lookup("#window-decorator").asInstanceOf[WindowDecorator].showExitAlert()))
    assertTrue(waitFor(dialog().isDefined))
    assertFalse(exited)
    onFX(applyButton(dialog().get).fire())
    assertTrue(waitFor(exited))
  }

  @Test def networkErrorBarSlidesInAndBack(): Unit = {
    @volatile var hidden = false
    val bar = onFX(new NetworkErrorBar())
    val onHidden = new EventHandler[ActionEvent] { def handle(event: ActionEvent): Unit = hidden = true }
    // The pair's second animation slides the bar down into view; the first slides it back up and
    // calls onHidden when done.
    val upAndDown = onFX(Animation.getNetworkErrorBarAnimation(NetworkErrorBar.WIDTH, NetworkErrorBar.HEIGHT, onHidden, bar))
    // Before playing, the bar sits fully above its place, at minus its height.
    assertEquals(-NetworkErrorBar.HEIGHT, onFX(bar.getTranslateY), 0.01)
    onFX(upAndDown.getSecond.play())
    assertTrue(waitFor(bar.getTranslateY == 0))
    onFX(upAndDown.getFirst.play())
    assertTrue(waitFor(hidden))
    assertEquals(-NetworkErrorBar.HEIGHT, onFX(bar.getTranslateY), 0.01)
  }

  @Test def videoPaneDrawsFramesAndShowsNoVideo(): Unit = {
    val (videoPane, noVideoPane) = onFX {
      val noVideoPane = new NoVideoBasePane(640, 480, 480, 0, 18, "/assets/images/logo-64x64.png")
      val videoPane = new VideoPlayerPane(640, 480, noVideoPane)
      new Stage() { setScene(new Scene(new StackPane(videoPane))); show() }
      (videoPane, noVideoPane)
    }
    // The listener is fed from the test thread while the pane updates on the FX thread, hence
    // waitFor after each frame.
    val listener = new VideoStreamingListener(videoPane, 640, 480)
    def shown = Option(videoPane.getChildren.get(0).asInstanceOf[ImageView].getImage)
    def image = onFX(shown)
    // RGB frames, 3 bytes per pixel, every byte 100: a 180 by 320 frame is 172,800 bytes.
    def frame(width: Int, height: Int) = ByteBuffer.wrap(Array.fill[Byte](width * height * 3)(100.toByte))

    assertTrue(listener.onVideoPicture(frame(180, 320), 180, 320))
    assertTrue(waitFor(shown.isDefined))
    // A portrait 180 by 320 frame is drawn at the pane's 640 by 480 size.
    assertEquals((640.0, 480.0), (image.get.getWidth, image.get.getHeight))
    val portrait = image.get
    listener.onVideoPicture(frame(320, 180), 320, 180)
    // ne compares identity, so a new Image object has to replace the portrait one.
    assertTrue("a landscape frame replaces it", waitFor(shown.exists(_ ne portrait)))

    // At quality 0 the frame is dropped: after 300 ms there is no image, the no-video pane is
    // visible and the pane carries the no-video style class.
    onFX(videoPane.setVideoQuality(0))
    listener.onVideoPicture(frame(180, 320), 180, 320)
    Thread.sleep(300)
    assertEquals((None, true), (image, onFX(noVideoPane.isVisible)))
    assertTrue(onFX(videoPane.getStyleClass.contains("video-pane-no-video")))

    onFX(videoPane.setVideoQuality(1))
    listener.onVideoPicture(frame(180, 320), 180, 320)
    assertTrue(waitFor(shown.isDefined))
    // Release must clear the image and hide the no-video pane.
    listener.release()
    assertTrue(waitFor(shown.isEmpty && !noVideoPane.isVisible))

    // The starting value "-1" shows the disabled icon.
    val quality = onFX(new VideoQualityPane(Optional.of("-1"), 40))
    def icon = onFX(quality.getImage.getUrl.split("/").last)
    assertEquals("network_disabled-2x.png", icon)
    // Quality maps to an icon step: 0 gives step 0, 0.1 step 1, 0.5 step 3 and 1 step 5.
    Seq(0f -> "network_0-2x.png", 0.1f -> "network_1-2x.png", 0.5f -> "network_3-2x.png", 1f -> "network_5-2x.png").foreach {
      case (value, expected) => onFX(quality.setVideoQuality(value)); assertEquals(expected, icon)
    }
  }

  @Test def timerCountsAndClears(): Unit = {
    val timer = onFX(new TimerPane(30, 20, Color.GRAY, Color.WHITE))
    // Set to 64 s while enabled and incremented once, the timer reads 65 s, shown as 01:05 in the
    // enabled colour.
    onFX { timer.setEnabled(true); timer.setTime(64); timer.incrementTime() }
    assertEquals("01:05", onFX(timer.getText))
    assertEquals(Color.WHITE, onFX(timer.getTextFill))
    // Disabled and cleared, an increment leaves the disabled text.
    onFX { timer.setEnabled(false); timer.clear(); timer.incrementTime() }
    assertEquals(TimerPane.TIME_DISABLED_TEXT, onFX(timer.getText))
  }

  @Test def mapPageIsValidated(): Unit = {
    // Builds a LocalMapPane, replacing readMapViewFromFile with the given HTML if there is any,
    // shows it, loads it and returns which listener call came; it returns "none" if neither comes
    // within 10 s.
    def load(page: Option[String]): String = {
      @volatile var result = "none"
      onFX {
        val map = page.fold(new LocalMapPane(400, 300))(html => new LocalMapPane(400, 300) { override def readMapViewFromFile() = html })
        map.setMapListener(new MapListener {
          def setMapLoaderSuccess(): Unit = result = "success"
          def setMapInvalid(): Unit = result = "invalid"
        })
        new Stage() { setScene(new Scene(map)); show() }
        map.loadMapView()
      }
      waitFor(result != "none")
      result
    }
    assertEquals("success", load(None))
    // A mapValidation that throws and a page without mapValidation must both count as invalid.
    assertEquals("invalid", load(Some("<html><body><script>function mapValidation() { throw 'no map'; }</script></body></html>")))
    assertEquals("invalid", load(Some("<html><body>no validation</body></html>")))
  }

  @Test def imageLoaderFallsBackToTheDefault(): Unit = {
    val default = onFX(new Image("/assets/images/logo-16x16.png"))
    // The service is started on the FX thread; onSucceeded stores what getImageOnSuccess returns,
    // and the test thread waits up to 10 s for it.
    def loaded(url: Optional[String]): Image = {
      @volatile var image: Image = null
      onFX {
        val service = new ImageLoaderService(url, default)
        service.setOnSucceeded(new EventHandler[WorkerStateEvent] {
          def handle(event: WorkerStateEvent): Unit = image = ImageLoaderService.getImageOnSuccess(event, default)
        })
        service.start()
      }
      waitFor(image != null)
      image
    }
    // A real 64 by 64 resource loads at width 64; a missing file or no URL must give the default
    // instance itself, which assertSame checks.
    assertEquals(64.0, loaded(Optional.of(getClass.getResource("/assets/images/logo-64x64.png").toString)).getWidth, 0)
    assertSame(default, loaded(Optional.of("file:/no/such/image.png")))
    assertSame(default, loaded(Optional.empty()))
  }
}
