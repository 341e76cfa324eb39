/*
 * Base for the dropdown's custom entries: holds their shared background colors and padding ratio,
 * and creates every entry disabled.
 */
package zennolia.core.view.windowsNewUI.systemMenu;

import javafx.scene.control.MenuItem;
import javafx.scene.paint.Color;

public abstract class CommonSystemMenuItem extends MenuItem {
    public static final Color IMPORTANT_BACKGROUND_COLOR = Color.rgb(239, 239, 244);
    public static final Color NOT_IMPORTANT_BACKGROUND_COLOR = Color.rgb(222, 222, 222);
    /**
     * Subclasses multiply this by the screen width, for example 1920 * 70 / 9600 = 14 pixels of
     * side padding.
     */
    public static double LEFT_AND_RIGHT_TEXT_PADDING_GLOBAL_PERCENTS = 70.0 / 9600.0;

    public CommonSystemMenuItem() {
        setDisable(true);
    }
}
