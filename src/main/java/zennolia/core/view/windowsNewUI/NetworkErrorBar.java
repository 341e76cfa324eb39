/*
 * A full-width red banner with a localized network-error message beside a white icon, and a dark
 * gradient strip over its top edge. Every size derives from the static `WIDTH` and `HEIGHT`, which
 * are fixed from the screen resolution when the class loads. The message font is scaled per
 * instance.
 */
package zennolia.core.view.windowsNewUI;

import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import zennolia.core.base.LocalizedHomeSystemsStrings;
import zennolia.core.view.utils.CommonScreenResolution;
import zennolia.core.view.utils.CommonUIUtils;

public class NetworkErrorBar extends StackPane{

	public static final String ID = "network-error-bar";

	/**
	 * Fraction of screen height: on a 1080-high screen the bar is 58 pixels tall.
	 */
	public static final double HEIGHT_PERCENTS = 0.0537037037037037;

	public static final double WIDTH_PERCENTS = 1.0;

	/**
	 * Read when the class loads, so CommonScreenResolution.init must run before this class is
	 * first used or the size is negative.
	 */
	public static final double HEIGHT = CommonScreenResolution.getHeight() * HEIGHT_PERCENTS;

	public static final double WIDTH = CommonScreenResolution.getWidth() * WIDTH_PERCENTS;

	/**
	 * With a 1920 width and 58 height, the gap and icon width are 32, the icon height is 27 and
	 * the shadow strip is 20.
	 */
	private final double MESSAGE_AND_IMAGE_BASE_HBOX_SPACE_PERCENTS = 0.01666666666666667;

	private final double NETWORK_ERROR_IMAGE_BASE_WIDTH_PERCENTS = 0.01666666666666667;

	private final double NETWORK_ERROR_IMAGE_BASE_HEIGHT_PERCENTS = 0.4655172413793103;

	private final double TOP_INNER_SHADOW_PERCENTS = 0.3448275862068966;
	
	private final String NETWORK_ERROR_WHITE_IAMGE_URL = "/assets/images/network_error_white-2x.png";
	
	private final String RED_BACKGROUND = "-fx-background-color: rgb(229, 30, 30);";
	
	private final String TOP_INNER_SHADOW = "-fx-background-color: linear-gradient(to bottom, rgba(0, 0, 0, 0.15), transparent);";

	/**
	 * Computed when each instance is built, so 18 stays 18 on a 1920-wide screen.
	 */
	private final double MESSAGE_FONT_SIZE = CommonScreenResolution.calculateFontSize(18);

	public NetworkErrorBar() {
		initialize();
	}

	private void initialize() {
		setPrefSize(WIDTH, HEIGHT);
		setMaxSize(WIDTH, HEIGHT);
		setStyle(RED_BACKGROUND);
		setId(ID);
		
		// A `StackPane` would stretch this pane to the full bar. The maximum height limits it, and
		// the `TOP_CENTER` alignment set below pins it to the top.
		Pane shadowBackground = new Pane();
		shadowBackground.setMaxHeight(HEIGHT * TOP_INNER_SHADOW_PERCENTS);
		shadowBackground.setStyle(TOP_INNER_SHADOW);
		
		HBox messageAndImage = new HBox(WIDTH * MESSAGE_AND_IMAGE_BASE_HBOX_SPACE_PERCENTS);
		messageAndImage.setPrefSize(WIDTH, HEIGHT);
		messageAndImage.setAlignment(Pos.CENTER);
		// Joins the title and description of the localized error with a single space.
		Text message = new Text(LocalizedHomeSystemsStrings.networkError() + " " + LocalizedHomeSystemsStrings.networkErrorDescription());
		message.setFill(Color.WHITE);
		message.setFont(Font.font(CommonUIUtils.ROBOTO_MEDIUM_FAMILY, MESSAGE_FONT_SIZE));
		ImageView networkErrorImage = new ImageView(NETWORK_ERROR_WHITE_IAMGE_URL);
		networkErrorImage.setFitWidth(WIDTH * NETWORK_ERROR_IMAGE_BASE_WIDTH_PERCENTS);
		networkErrorImage.setFitHeight(HEIGHT * NETWORK_ERROR_IMAGE_BASE_HEIGHT_PERCENTS);
		messageAndImage.getChildren().addAll(message, networkErrorImage);

		// The gradient is added first, so the message and icon are painted over it.
		getChildren().addAll(shadowBackground, messageAndImage);
		setAlignment(shadowBackground, Pos.TOP_CENTER);
	}
}
