/*
 * A concrete no-video placeholder. It shrinks the given area to a smaller box, makes the image 67%
 * of the box width and uses gray centered text. Top padding centers the box in the video area
 * above the bottom bar.
 */
package zennolia.core.view.windowsNewUI;

import javafx.geometry.Insets;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import zennolia.core.base.LocalizedHomeSystemsStrings;

public class NoVideoBasePane extends NoVideoPane {
    private static final double NO_VIDEO_WIDTH_PERCENTS = 0.392156862745098;
    private static final double NO_VIDEO_HEIGHT_PERCENTS = 0.2676470588235294;
	private static final double NO_VIDEO_IMAGE_WIDTH_PERCENTS = 0.67d;
    private static final Color TEXT_COLOR = Color.rgb(128,128,128);
    /**
     * Fetched once when the class loads, so every instance starts with the same text.
     */
    private static final String NO_VIDEO_TEXT = LocalizedHomeSystemsStrings.noVideo();

    public NoVideoBasePane(double width, double height, double videoHeightAndBottomBar, double videoBottomBarHeight, double fontSize, String noVideoImageURL) {
        // Box size from the area: for example, 1020 by 680 gives 400 by 182.
        super(width * NO_VIDEO_WIDTH_PERCENTS,
                height * NO_VIDEO_HEIGHT_PERCENTS,
                fontSize,
                noVideoImageURL,
                NO_VIDEO_TEXT);
        // Centers the box in the space above the bottom bar. With a 182-high box, a combined
        // height of 600 and a 50-pixel bar, the top padding is (600 - 50 - 182) / 2 = 184.
        setPadding(new Insets((videoHeightAndBottomBar - videoBottomBarHeight - height * NO_VIDEO_HEIGHT_PERCENTS) / 2d, 0, 0, 0));
    }

	@Override
    protected double getImageWidthPercent() {
        return NO_VIDEO_IMAGE_WIDTH_PERCENTS;
    }

    @Override
    protected void initNoVideoText(Text noVideoText, double fontSize, double width, double height) {
        noVideoText.setTextAlignment(TextAlignment.CENTER);
        noVideoText.setFont(Font.font(fontSize));
        noVideoText.setFill(TEXT_COLOR);
    }
}
