/*
 * Builds the card shown when an update is available: a localized headline with an error line under
 * it on the left, and a clickable update button on the right. A click on the button asks the
 * WindowDecorator to show its update prompt, and SystemMenuBar writes or clears the error line
 * through setErrorMessage. All sizes derive from the card size passed in and the screen width read
 * at construction.
 */
package zennolia.core.view.windowsNewUI.systemMenu;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import zennolia.core.base.LocalizedHomeSystemsStrings;
import zennolia.core.view.utils.CommonScreenResolution;
import zennolia.core.view.windowsNewUI.WindowDecorator;

public class UpdateVersionMenuItem extends CommonSystemMenuItem {
    /**
     * Ratios of the card size: a 391 by 61 card gives a button of about 391 * 380 / 1510 = 98.4 by
     * 61 * 60 / 122 = 30.
     */
    private final double BUTTON_WIDTH_PERCENTS = 380.0 / 1510.0;
    private final double BUTTON_HEIGHT_PERCENTS = 60 / 122.0;

    /**
     * Bottom inset as a share of the card height, for example 61 * 5 / 63, about 4.8 pixels.
     */
    private final double TEXT_BOTTOM_PADDING = 5.0 / 63.0;


    private final double m_width;
    private final double m_height;
    private final Color NEW_VERSION_COLOR = Color.rgb(14, 12, 30);
    private final Color ERROR_VERSION_COLOR = Color.rgb(219, 87, 87);
    private final double NEW_VERSION_FONT_SIZE = CommonScreenResolution.calculateFontSize(16);
    private final double ERROR_VERSION_FONT_SIZE = CommonScreenResolution.calculateFontSize(12);
    private final double UPDATE_BUTTON_FONT_SIZE = CommonScreenResolution.calculateFontSize(14);
    private final String SYSTEM_MENU_UPDATE_BUTTON_CLASS_NAME = "system-menu-update-button";

    private final WindowDecorator m_windowDecorator;
    /**
     * Kept as a field so that setErrorMessage can replace its text after layout; it starts empty,
     * so the column then shows only the headline.
     */
    private Text m_errorText = new Text();

    public UpdateVersionMenuItem(double width, double height, WindowDecorator windowDecorator) {
        m_width = width;
        m_height = height;
        m_windowDecorator = windowDecorator;
        initialize();
    }

    private void initialize() {
        double leftAndRightPadding = CommonScreenResolution.getWidth() * LEFT_AND_RIGHT_TEXT_PADDING_GLOBAL_PERCENTS;
        BorderPane borderPane = new BorderPane();
        borderPane.setPrefSize(m_width, m_height);
        borderPane.setBackground(new Background(new BackgroundFill(IMPORTANT_BACKGROUND_COLOR, CornerRadii.EMPTY, Insets.EMPTY)));

        VBox versionAndErrorText = new VBox();
        // Bottom alignment plus the small bottom padding keep both lines near the card's lower
        // edge, and the left inset matches the network error card.
        versionAndErrorText.setAlignment(Pos.BOTTOM_LEFT);
        versionAndErrorText.setPadding(new Insets(0,0, m_height * TEXT_BOTTOM_PADDING, leftAndRightPadding));
        versionAndErrorText.setPrefHeight(m_height);

        Text newVersionText = new Text(LocalizedHomeSystemsStrings.newVersionAvailable());
        newVersionText.setTextAlignment(TextAlignment.LEFT);
        newVersionText.setFont(Font.font(NEW_VERSION_FONT_SIZE));
        newVersionText.setFill(NEW_VERSION_COLOR);

        m_errorText.setTextAlignment(TextAlignment.LEFT);
        m_errorText.setFont(Font.font(ERROR_VERSION_FONT_SIZE));
        m_errorText.setFill(ERROR_VERSION_COLOR);

        BorderPane.setAlignment(versionAndErrorText, Pos.CENTER_LEFT);

        versionAndErrorText.getChildren().addAll(newVersionText, m_errorText);

        borderPane.setLeft(versionAndErrorText);

        double buttonWidth = m_width * BUTTON_WIDTH_PERCENTS;
        double buttonHeight = m_height * BUTTON_HEIGHT_PERCENTS;

        HBox hBoxForPadding = new HBox();
        hBoxForPadding.setAlignment(Pos.CENTER);
        hBoxForPadding.setPrefSize(buttonWidth, buttonHeight);
        // The right padding keeps the button as far from the right edge as the text is from the
        // left edge.
        hBoxForPadding.setPadding(new Insets(0, leftAndRightPadding, 0, 0));

        StackPane alertToUpdate = new StackPane();
        // The max size stops the pane from stretching past the button size inside the padded box;
        // the transparent rectangle below gives it that size.
        alertToUpdate.setMaxSize(buttonWidth, buttonHeight);
        alertToUpdate.getStyleClass().add(SYSTEM_MENU_UPDATE_BUTTON_CLASS_NAME);

        Rectangle rectangle = new Rectangle();
        rectangle.setWidth(buttonWidth);
        rectangle.setHeight(buttonHeight);
        rectangle.setFill(Color.TRANSPARENT);

        Text updateText = new Text(LocalizedHomeSystemsStrings.update());
        updateText.getStyleClass().add(SYSTEM_MENU_UPDATE_BUTTON_CLASS_NAME);
        updateText.setFont(Font.font("Roboto Medium", UPDATE_BUTTON_FONT_SIZE));
        updateText.setFill(Color.WHITE);

        alertToUpdate.getChildren().addAll(rectangle, updateText);

        hBoxForPadding.getChildren().add(alertToUpdate);

        borderPane.setRight(hBoxForPadding);

        setGraphic(borderPane);

        initializeEvents(alertToUpdate);
    }

    /**
     * An empty string blanks the line; SystemMenuBar passes one each time the dropdown opens.
     */
    public void setErrorMessage(String errorMessage) {
        m_errorText.setText(errorMessage);
    }

    private void initializeEvents(StackPane alertToUpdate) {
        // The handler is attached to the button pane only, not to the whole card.
        alertToUpdate.setOnMouseClicked(event -> m_windowDecorator.showUpdateAlert());
    }
}
