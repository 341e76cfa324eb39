/*
 * Builds a fixed card for the offline state: an anchor pane of the given size on the light
 * background, with two localized lines of text anchored to the left and an error image anchored to
 * the right. Everything is laid out once in the constructor, and SystemMenuBar only toggles the
 * item's visibility.
 */
package zennolia.core.view.windowsNewUI.systemMenu;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import zennolia.core.base.LocalizedHomeSystemsStrings;
import zennolia.core.view.utils.CommonScreenResolution;

public class NetworkErrorMenuItem extends CommonSystemMenuItem {
    private final double m_width;
    private final double m_height;

    /**
     * Scaled by the screen width, not by the item width: 1920 * 160 / 9600 = 32 pixels.
     */
    private final double NETWORK_ERROR_IMAGE_WIDTH_PERCENTS = 160 / 9600.0;
    /**
     * A plain fraction of the screen height, for example 1080 * 0.025 = 27 pixels.
     */
    private final double NETWORK_ERROR_IMAGE_HEIGHT = 0.025;
    private final Color NEW_VERSION_COLOR = Color.rgb(14, 12, 30);
    private final double FONT_SIZE = CommonScreenResolution.calculateFontSize(16);
    private final String NETWORK_ERROR_IMAGE_URL = "/assets/images/network_error-2x.png";

    public NetworkErrorMenuItem(double width, double height) {
        m_width = width;
        m_height = height;
        initialize();
    }

     private void initialize() {
        // The same inset is used on both sides and comes from the screen width: 14 pixels at a
        // width of 1920, whatever the item width.
        double leftAndRightPadding = CommonScreenResolution.getWidth() * LEFT_AND_RIGHT_TEXT_PADDING_GLOBAL_PERCENTS;

        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setPrefSize(m_width, m_height);
        anchorPane.setBackground(new Background(new BackgroundFill(IMPORTANT_BACKGROUND_COLOR, CornerRadii.EMPTY, Insets.EMPTY)));

        VBox texts = new VBox();
        // Giving both side columns the full item height lets CENTER_LEFT and CENTER_RIGHT center
        // their content vertically within the card.
        texts.setPrefHeight(m_height);
        texts.setAlignment(Pos.CENTER_LEFT);

        Text networkErrorText = new Text(LocalizedHomeSystemsStrings.networkError());
        networkErrorText.setFont(Font.font(FONT_SIZE));
        networkErrorText.setFill(NEW_VERSION_COLOR);

        // Title and description share one font size and color; only their order in the column
        // separates them.
        Text networkErrorDescriptionText = new Text(LocalizedHomeSystemsStrings.networkErrorDescription());
        networkErrorDescriptionText.setFont(Font.font(FONT_SIZE));
        networkErrorDescriptionText.setFill(NEW_VERSION_COLOR);
        texts.getChildren().addAll(networkErrorText, networkErrorDescriptionText);

        AnchorPane.setLeftAnchor(texts, leftAndRightPadding);
        anchorPane.getChildren().add(texts);

        VBox imageContainer = new VBox();
        imageContainer.setPrefHeight(m_height);
        imageContainer.setAlignment(Pos.CENTER_RIGHT);

        ImageView networkErrorImage = new ImageView(new Image(NETWORK_ERROR_IMAGE_URL));
        networkErrorImage.setFitWidth(CommonScreenResolution.getWidth() * NETWORK_ERROR_IMAGE_WIDTH_PERCENTS);
        networkErrorImage.setFitHeight(CommonScreenResolution.getHeight() * NETWORK_ERROR_IMAGE_HEIGHT);
        imageContainer.getChildren().add(networkErrorImage);

        AnchorPane.setRightAnchor(imageContainer, leftAndRightPadding);
        anchorPane.getChildren().add(imageContainer);

        setGraphic(anchorPane);
    }
}
