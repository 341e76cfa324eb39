/*
 * Runs a single borderless JavaFX window for trying the desktop controls by hand. main hands
 * ExampleWindow to Application.launch, and its start sets up screen scaling, builds the panels and
 * adds a row of buttons. Each button flips a field or a state and pushes it into the panels on the
 * FX thread. A daemon thread started last makes a test frame about every 100 ms and passes it to
 * the streaming listener, reading m_isVideoOn and m_isPortrait, which the buttons set. Screen
 * scaling must be initialised before any panel is built.
 */
package zennolia.core.view.example;

import java.nio.ByteBuffer;

import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import scala.Option;
import zennolia.core.base.NonActorLogger;
import zennolia.core.model.javaUtil.Tuple2;
import zennolia.core.view.animation.Animation;
import zennolia.core.view.listeners.MapListener;
import zennolia.core.view.listeners.VideoStreamingListener;
import zennolia.core.view.panels.MapPane;
import zennolia.core.view.panels.SeparatorHboxPane;
import zennolia.core.view.panels.TimerPane;
import zennolia.core.view.panels.VideoPlayerPane;
import zennolia.core.view.panels.VideoQualityPane;
import zennolia.core.view.utils.CommonScreenResolution;
import zennolia.core.view.utils.CommonUIUtils;
import zennolia.core.view.windowsNewUI.NetworkErrorBar;
import zennolia.core.view.windowsNewUI.NoVideoBasePane;
import zennolia.core.view.windowsNewUI.TopBar;
import zennolia.core.view.windowsNewUI.WindowDecorator;

/**
 * The host's part for the desktop controls: one borderless window with the decorator, the top bar
 * and its system menu, the network error bar, a video player fed with generated frames through
 * VideoStreamingListener, a quality icon, a timer and a local map page. The buttons at the bottom
 * drive their states. Start: java -cp ... zennolia.core.view.example.DesktopControlsExample
 */
public class DesktopControlsExample {

    public static void main(String[] args) {
        // Blocks until the JavaFX platform exits; launch creates ExampleWindow through its
        // implicit public no-argument constructor.
        Application.launch(ExampleWindow.class, args);
    }

    /**
     * A map page of its own, with no outside map service.
     */
    public static class LocalMapPane extends MapPane {
        public LocalMapPane(double width, double height) {
            // Passes Scala's empty Option as the logger's only argument.
            super(width, height, new NonActorLogger(Option.empty()));
        }

        @Override
        protected String readMapViewFromFile() {
            // The page is inline HTML; its mapValidation() script replaces the map div's text with
            // 'Map loaded'.
            return "<html><body style='margin:0;background:#cfe3c8;font-family:sans-serif'>"
                    + "<div id='map' style='padding:20px'>Local map</div>"
                    + "<script>function mapValidation() { document.getElementById('map').textContent = 'Map loaded'; }</script>"
                    + "</body></html>";
        }
    }

    public static class ExampleWindow extends Application {
        private boolean m_isOnline = true;
        /**
         * Also read by the frame thread to pick 180x320 or 320x180 frames.
         */
        private boolean m_isPortrait = false;
        /**
         * The quality button cycles it through 1, 0.75, 0.5, 0.25, 0 and back to 1.
         */
        private float m_quality = 1;
        /**
         * Volatile because the frame thread polls it on every pass to decide whether to send a
         * frame.
         */
        private volatile boolean m_isVideoOn = true;
        private Timeline m_timerTimeline;

        @Override
        public void start(Stage stage) {
            // Must run before any panel below is built, since scaled sizes use the ratios, which
            // stay -1 until init runs; only the first init call counts.
            Rectangle2D screen = Screen.getPrimary().getBounds();
            CommonScreenResolution.init(screen.getWidth(), screen.getHeight());
            // Sizes are in pixels; the scene later gets a height of 40 + 480 + 60 = 580.
            double width = 1280, topHeight = 40, videoWidth = 640, videoHeight = 480;

            ImageView logo = new ImageView("/assets/images/logo-32x32.png");
            // Gets 1280 - 40 = 1240, so the shared HBox leaves topHeight of room for the decorator
            // placed after it.
            TopBar topBar = new TopBar(width - topHeight, topHeight, logo);
            WindowDecorator decorator = new WindowDecorator(topHeight, topHeight, stage, true, "Zennolia");
            Label status = new Label("Ready");
            // Exit shuts down the JavaFX platform; restart only reports itself in the status
            // label.
            decorator.setExitListener(Platform::exit);
            decorator.setRestartListener(() -> status.setText("Restart requested"));
            HBox top = new HBox(topBar, decorator);

            NoVideoBasePane noVideoPane = new NoVideoBasePane(videoWidth, videoHeight, videoHeight, 0, 18, "/assets/images/logo-64x64.png");
            VideoPlayerPane videoPlayerPane = new VideoPlayerPane(videoWidth, videoHeight, noVideoPane);
            VideoStreamingListener streamingListener = new VideoStreamingListener(videoPlayerPane, videoWidth, videoHeight);
            VideoQualityPane qualityPane = new VideoQualityPane(java.util.Optional.of("-example"), 40);
            qualityPane.setEnabled(true);
            TimerPane timerPane = new TimerPane(30, 20, Color.GRAY, Color.WHITE);
            timerPane.clear();
            // StackPane layers its children, so the quality icon and the timer sit over the player
            // in its top corners.
            StackPane.setAlignment(qualityPane, Pos.TOP_RIGHT);
            StackPane.setAlignment(timerPane, Pos.TOP_LEFT);
            StackPane video = new StackPane(videoPlayerPane, qualityPane, timerPane);

            // The map fills the rest of the row: 1280 - 640 = 640 wide, as tall as the video.
            LocalMapPane mapPane = new LocalMapPane(width - videoWidth, videoHeight);
            mapPane.setMapListener(new MapListener() {
                public void setMapLoaderSuccess() { status.setText("Map loaded"); }
                public void setMapInvalid() { status.setText("Map invalid"); }
            });
            HBox center = new HBox(video, mapPane);

            NetworkErrorBar networkErrorBar = new NetworkErrorBar();
            // Hidden until the app goes offline; the offline branch shows it before its animation
            // plays.
            networkErrorBar.setVisible(false);
            // The first timeline is played on coming back online and the second on going offline;
            // the handler passed in hides the bar.
            Tuple2<Timeline, Timeline> upAndDown = Animation.getNetworkErrorBarAnimation(NetworkErrorBar.WIDTH,
                    NetworkErrorBar.HEIGHT, event -> networkErrorBar.setVisible(false), networkErrorBar);
            StackPane.setAlignment(networkErrorBar, Pos.TOP_CENTER);
            StackPane content = new StackPane(center, networkErrorBar);

            Button network = new Button("Go offline");
            network.setOnAction(event -> {
                // Each click flips the state and tells the top bar before playing the matching
                // animation.
                m_isOnline = !m_isOnline;
                topBar.setNetworkOnlineState(m_isOnline);
                network.setText(m_isOnline ? "Go offline" : "Go online");
                if (m_isOnline) {
                    upAndDown.getFirst().play();
                } else {
                    networkErrorBar.setVisible(true);
                    upAndDown.getSecond().play();
                }
            });
            Button update = new Button("Update available");
            update.setOnAction(event -> topBar.setUpdateAvailableState());
            // The menu clears the error when it opens, so the error comes 3 seconds later: open the menu meanwhile
            Button updateError = new Button("Update error in 3 s");
            // playFromStart restarts the pause, so clicks at 0 s and 2 s give a single error at 5
            // s.
            PauseTransition updateErrorDelay = new PauseTransition(Duration.seconds(3));
            updateErrorDelay.setOnFinished(event -> topBar.setUpdateVersionError("Download failed"));
            updateError.setOnAction(event -> updateErrorDelay.playFromStart());
            Button videoOnOff = new Button("Video off");
            videoOnOff.setOnAction(event -> {
                m_isVideoOn = !m_isVideoOn;
                videoOnOff.setText(m_isVideoOn ? "Video off" : "Video on");
                if (!m_isVideoOn) {
                    // While video is off, the frame thread skips onVideoPicture; turning it back
                    // on only lets the thread resume sending frames.
                    streamingListener.release();
                }
            });
            Button orientation = new Button("Portrait frames");
            orientation.setOnAction(event -> {
                m_isPortrait = !m_isPortrait;
                orientation.setText(m_isPortrait ? "Landscape frames" : "Portrait frames");
            });
            Button quality = new Button("Quality 100%");
            quality.setOnAction(event -> {
                // Steps down by 0.25 and wraps, because from 0 the next click gives 1, so the
                // label reads 75, 50, 25, 0 and then 100%.
                m_quality = m_quality <= 0 ? 1 : Math.max(0, m_quality - 0.25f);
                quality.setText("Quality " + Math.round(m_quality * 100) + "%");
                qualityPane.setVideoQuality(m_quality);
                videoPlayerPane.setVideoQuality(m_quality);
            });
            Button timer = new Button("Start timer");
            // One key frame per second bumps the timer, repeating until stopped.
            m_timerTimeline = new Timeline(new KeyFrame(Duration.seconds(1), event -> timerPane.incrementTime()));
            m_timerTimeline.setCycleCount(Timeline.INDEFINITE);
            timer.setOnAction(event -> {
                // Fully qualified because the imported zennolia Animation hides JavaFX's Animation
                // name.
                if (m_timerTimeline.getStatus() == javafx.animation.Animation.Status.RUNNING) {
                    m_timerTimeline.stop();
                    timerPane.setEnabled(false);
                    timerPane.clear();
                    timer.setText("Start timer");
                } else {
                    timerPane.setEnabled(true);
                    // A restart counts from 0 again rather than from where the cleared timer
                    // stopped.
                    timerPane.setTime(0);
                    timerPane.setCurrentTime();
                    m_timerTimeline.play();
                    timer.setText("Clear timer");
                }
            });
            HBox buttons = new HBox(8, network, update, updateError, videoOnOff, orientation, quality, timer, status);
            buttons.setAlignment(Pos.CENTER_LEFT);
            buttons.setPadding(new Insets(8));
            // content takes any extra height, so the separator and buttons stay at the bottom.
            VBox.setVgrow(content, Priority.ALWAYS);

            VBox root = new VBox(top, content, new SeparatorHboxPane(2, Insets.EMPTY, Color.GRAY), buttons);
            Scene scene = new Scene(root, width, topHeight + videoHeight + 60);
            scene.getStylesheets().add(CommonUIUtils.CSS_DIRECTORY + "windows.css");
            // Must come before show(), since JavaFX refuses to change a stage's style once it has
            // been shown.
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setScene(scene);
            stage.show();
            topBar.initializeAfterShow("local", decorator);
            mapPane.loadMapView();
            // Frames start last, so the first ones reach a player that is already in a shown
            // window.
            startFrames(streamingListener);
        }

        /**
         * Frames come from another thread, as from the streaming library.
         */
        private void startFrames(VideoStreamingListener streamingListener) {
            // Sleeps 100 ms per pass, about 10 frames a second. tick grows only for sent frames,
            // so the bands hold still while video is off. An interrupt ends the thread.
            Thread frames = new Thread(() -> {
                int tick = 0;
                while (true) {
                    if (m_isVideoOn) {
                        // Portrait swaps the sides to 180 wide by 320 high.
                        int frameWidth = m_isPortrait ? 180 : 320, frameHeight = m_isPortrait ? 320 : 180;
                        streamingListener.onVideoPicture(frame(frameWidth, frameHeight, tick++), frameWidth, frameHeight);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "example-frames");
            // A daemon thread, so the endless loop does not keep the JVM alive after the window
            // closes.
            frames.setDaemon(true);
            frames.start();
        }

        /**
         * An RGB frame with moving colour bands.
         */
        static ByteBuffer frame(int width, int height, int tick) {
            // Three bytes per pixel, so a 320x180 frame needs 172800 bytes, allocated anew on each
            // call.
            byte[] rgb = new byte[width * height * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = (y * width + x) * 3;
                    // Red follows x shifted by 4 per tick and wraps at 256, which moves the bands;
                    // at tick 10, x = 0 gets 40. Values over 127 become negative bytes with the
                    // same bits.
                    rgb[index] = (byte) ((x + tick * 4) % 256);
                    // Green follows the row, and blue stays fixed at 128, giving horizontal
                    // gradients under the moving red bands.
                    rgb[index + 1] = (byte) (y % 256);
                    rgb[index + 2] = (byte) 128;
                }
            }
            // wrap shares the array rather than copying it; the buffer starts at position 0 with
            // its limit at the array length.
            return ByteBuffer.wrap(rgb);
        }
    }
}
