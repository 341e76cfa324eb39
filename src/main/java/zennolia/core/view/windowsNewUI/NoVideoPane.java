/*
 * A base for no-video placeholders: a top-centered column with an image above a text line.
 * Subclasses choose the image's share of the width and style the text. An optional ID suffix lets
 * several panes on one scene be told apart by lookup.
 */
package zennolia.core.view.windowsNewUI;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public abstract class NoVideoPane extends VBox {

    public static final String NO_VIDEO_ID = "no-video-id";
    public static final String NO_VIDEO_IMAGE_ID = "video-image-id";
    public static final String NO_VIDEO_TEXT_ID = "no-video-text-id";
    private final Text noVideoText;

    public NoVideoPane(double width, double height, double fontSize, String noVideoImageURL, String noVideoString) {
        // An empty suffix leaves the IDs as the plain constants.
        this(width, height, fontSize, noVideoImageURL, noVideoString, "");
    }

    public NoVideoPane(double width, double height, double fontSize, String noVideoImageURL, String noVideoString, String idSuffix) {

        setId(NO_VIDEO_ID + idSuffix);

        setPrefSize(width, height);

        setAlignment(Pos.TOP_CENTER);

        ImageView noVideoImage = new ImageView(new Image(noVideoImageURL));
        noVideoImage.setId(NO_VIDEO_IMAGE_ID + idSuffix);
        // Called during construction, so an override must not rely on subclass instance fields,
        // which are not yet initialized. `NoVideoBasePane` returns a static constant.
        noVideoImage.setFitWidth(getImageWidthPercent() * width);
        // Only the width is fixed; keeping the ratio makes the height follow the image's
        // proportions.
        noVideoImage.setPreserveRatio(true);

        noVideoText = new Text(noVideoString);
        noVideoText.setId(NO_VIDEO_TEXT_ID + idSuffix);
        // Also runs during construction, under the same rule as `getImageWidthPercent`.
        initNoVideoText(noVideoText, fontSize, width, height);

        getChildren().addAll(noVideoImage, noVideoText);
    }

    protected abstract double getImageWidthPercent();
    protected abstract void initNoVideoText(Text noVideoText, double fontSize, double width, double height);
	
	/**
	 * Replaces only the string; the font and fill set by `initNoVideoText` stay.
	 */
	public void setText(String text) {
		noVideoText.setText(text);
	}
}
