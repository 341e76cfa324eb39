/*
 * ImageView that shows a signal-strength icon chosen from a quality value, starting on the
 * disabled icon. The icons are loaded once per class from classpath resources. The list holds only
 * levels 1 to 4, used for fractional quality and for the enabled state, while levels 0 and 5 are
 * picked directly.
 */
package zennolia.core.view.panels;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class VideoQualityPane extends ImageView {
    public static final String PREFIX_ID = "video-network-quality-image";

    public static final String NETWORK_0_IMAGE_URL = "/assets/images/network_0-2x.png";
    public static final String NETWORK_1_IMAGE_URL = "/assets/images/network_1-2x.png";
    public static final String NETWORK_2_IMAGE_URL = "/assets/images/network_2-2x.png";
    public static final String NETWORK_3_IMAGE_URL = "/assets/images/network_3-2x.png";
    public static final String NETWORK_4_IMAGE_URL = "/assets/images/network_4-2x.png";
    public static final String NETWORK_5_IMAGE_URL = "/assets/images/network_5-2x.png";
    public static final String NETWORK_DISABLED_IMAGE_URL = "/assets/images/network_disabled-2x.png";

    private static final Image NETWORK_0_IMAGE = new Image(NETWORK_0_IMAGE_URL);
    private static final Image NETWORK_1_IMAGE = new Image(NETWORK_1_IMAGE_URL);
    private static final Image NETWORK_2_IMAGE = new Image(NETWORK_2_IMAGE_URL);
    private static final Image NETWORK_3_IMAGE = new Image(NETWORK_3_IMAGE_URL);
    private static final Image NETWORK_4_IMAGE = new Image(NETWORK_4_IMAGE_URL);
    private static final Image NETWORK_5_IMAGE = new Image(NETWORK_5_IMAGE_URL);
    private static final Image NETWORK_DISABLED_IMAGE = new Image(NETWORK_DISABLED_IMAGE_URL);

    private final List<Image> m_networkImages = new ArrayList<>();

    private final double m_width;

    public VideoQualityPane(Optional<String> id, double width) {
        m_width = width;

        initialize(id);
    }

    private void initialize(Optional<String> id) {

        // An empty id gives the bare prefix.
        setId(PREFIX_ID + id.orElse(""));

        // set size
        setFitWidth(m_width);
        // The width is fixed and the height follows the icon's aspect ratio.
        setPreserveRatio(true);

        m_networkImages.add(NETWORK_1_IMAGE);
        m_networkImages.add(NETWORK_2_IMAGE);
        m_networkImages.add(NETWORK_3_IMAGE);
        m_networkImages.add(NETWORK_4_IMAGE);

        setImage(NETWORK_DISABLED_IMAGE);
    }

    public void setVideoQuality(float videoQuality) {
        if(videoQuality >= 1) {
            setImage(NETWORK_5_IMAGE);
        } else if(videoQuality > 0){
            // Quality in (0,1) maps to index 0..3. For example, 0.3 gives (int)1.2 = 1, the level
            // 2 icon, and 0.99 gives 3, the level 4 icon.
            final int index = (int) (videoQuality * m_networkImages.size());
            setImage(m_networkImages.get(index));
        } else{
            // Reached for zero, negative or NaN quality, since NaN fails both comparisons above.
            setImage(NETWORK_0_IMAGE);
        }
    }

    public void setEnabled(boolean isEnabled) {
        if(isEnabled) {
            // Enabling shows the lowest list icon, level 1, until a quality value arrives.
            setImage(m_networkImages.get(0));
        } else {
            setImage(NETWORK_DISABLED_IMAGE);
        }
    }
}
