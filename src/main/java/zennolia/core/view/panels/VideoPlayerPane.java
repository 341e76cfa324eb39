/*
 * Stacks a frame ImageView over a NoVideoPane placeholder. setImage converts AWT frames to FX
 * images on the calling thread and posts only the display to the FX thread. A video quality of 0
 * suppresses frames, clears the view and shows the placeholder with an extra style class.
 * release() restores the normal state on the FX thread.
 */
package zennolia.core.view.panels;

import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;

import zennolia.core.view.windowsNewUI.NoVideoPane;

public class VideoPlayerPane extends StackPane {

    private final String VIDEO_PANE_CLASS_NAME = "video-pane";
    private final String VIDEO_PANE_NO_VIDEO_CLASS_NAME = "video-pane-no-video";

    private final ImageView m_image;
    private final NoVideoPane m_noVideoPane;

    private float m_videoQuality = 1;

    private static final String PREFIX_VIDEO_PLAYER_PANE_ID = "video-player-pane";

    public VideoPlayerPane(double width, double videoHeightAndBottomBar, NoVideoPane noVideoPane) {

        setId(PREFIX_VIDEO_PLAYER_PANE_ID);
        setMinSize(width, videoHeightAndBottomBar);
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the maximum size tracks the preferred
        // size.
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setMaxWidth(Double.NEGATIVE_INFINITY);
        getStyleClass().add(VIDEO_PANE_CLASS_NAME);

        setAlignment(Pos.TOP_CENTER);

        m_image = new ImageView();
        m_noVideoPane = noVideoPane;
        m_noVideoPane.setVisible(false);

        getChildren().addAll(new Node[]{m_image, m_noVideoPane});
    }

    public VideoPlayerPane(int elementSuffixID, double width, double videoHeightAndBottomBar, NoVideoPane noVideoPane) {
        this(width, videoHeightAndBottomBar, noVideoPane);
        // Overrides the base id; for example, suffix 2 gives video-player-pane2.
        setId(PREFIX_VIDEO_PLAYER_PANE_ID + elementSuffixID);
    }

    public synchronized void setImage(BufferedImage bufferedImage) {

        if (m_videoQuality != 0) {
            WritableImage writableImage = new WritableImage(bufferedImage.getWidth(), bufferedImage.getHeight());
            SwingFXUtils.toFXImage(bufferedImage, writableImage);

            Platform.runLater(() -> {
                // TODO check if video quality changed need to clean and set NoVideoPane
                if (m_videoQuality != 0) {
                    m_image.setImage(writableImage);
                }
            });
        }
    }

    public void release() {

        Platform.runLater(()-> {
            // Restores quality to 1 so that later frames are displayed again.
            m_videoQuality = 1;
            m_image.setImage(null);
            m_noVideoPane.setVisible(false);
            getStyleClass().remove(VIDEO_PANE_NO_VIDEO_CLASS_NAME);
        });
    }

    /**
     * Unlike setImage and release, this changes nodes directly, so it must run on the FX thread.
     * Any nonzero value, even a negative one, hides the placeholder.
     */
    public void setVideoQuality(float videoQuality) {
        m_videoQuality = videoQuality;
        if (videoQuality == 0) {
            m_image.setImage(null);
            if (!getStyleClass().contains(VIDEO_PANE_NO_VIDEO_CLASS_NAME)) {
                getStyleClass().add(VIDEO_PANE_NO_VIDEO_CLASS_NAME);
                m_noVideoPane.setVisible(true);
            }
        }else {
            getStyleClass().remove(VIDEO_PANE_NO_VIDEO_CLASS_NAME);
            m_noVideoPane.setVisible(false);
        }
    }
}
