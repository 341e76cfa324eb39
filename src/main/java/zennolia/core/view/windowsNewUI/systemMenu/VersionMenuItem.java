/*
 * Builds one system menu row showing the localized version word, the program version and the stack
 * text given by the caller. The constructor stores the sizes and the stack, then initialize lays
 * out a padded VBox on the inherited not-important background and sets it as the row's graphic.
 * Sizes come from CommonScreenResolution, so its init must already have run, or they come out
 * negative.
 */
package zennolia.core.view.windowsNewUI.systemMenu;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import zennolia.core.base.LocalizedHomeSystemsStrings;
import zennolia.core.configuration.CoreSettings;
import zennolia.core.view.utils.CommonScreenResolution;

/**
 * Menu row showing the program's version and the stack it runs on, over the not important
 * background.
 */
public class VersionMenuItem extends CommonSystemMenuItem {
    private final double m_width;
    private final double m_height;
    private final String m_stack;
    private final Color VERSION_COLOR = Color.rgb(14, 12, 30);
    /**
     * Field initializers run before the constructor body, so this is ready when initialize uses
     * it; 12 becomes 8 on a 1280-wide screen.
     */
    private final double FONT_SIZE = CommonScreenResolution.calculateFontSize(12);

    public VersionMenuItem(double width, double height, String stack) {
        m_width = width;
        m_height = height;
        m_stack = stack;
        initialize();
    }

    private void initialize() {
        // Padding scales with the full screen width, read at build time, and is the same on both
        // sides.
        double leftAndRightPadding = CommonScreenResolution.getWidth() * LEFT_AND_RIGHT_TEXT_PADDING_GLOBAL_PERCENTS;

        VBox texts = new VBox();
        texts.setPrefSize(m_width, m_height);
        texts.setAlignment(Pos.CENTER_LEFT);
        texts.setPadding(new Insets(0, leftAndRightPadding, 0, leftAndRightPadding));
        texts.setBackground(new Background(new BackgroundFill(NOT_IMPORTANT_BACKGROUND_COLOR, CornerRadii.EMPTY, Insets.EMPTY)));

        Text versionText = new Text(LocalizedHomeSystemsStrings.version() + " " + CoreSettings.getProgramVersion() + " " + m_stack);
        versionText.setFont(Font.font(FONT_SIZE));
        versionText.setFill(VERSION_COLOR);
        texts.getChildren().add(versionText);

        setGraphic(texts);
    }
}
