/*
 * A disabled menu entry whose graphic is an arrow image stretched to the given width and height;
 * SystemMenuBar puts it first in the dropdown.
 */
package zennolia.core.view.windowsNewUI.systemMenu;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ArrowMenuItem extends CommonSystemMenuItem {
    private final double m_width;
    private final double m_height;
    private final String SYSTEM_MENU_NORMAL_IMAGE_URL = "/assets/images/system_menu_arrow-2x.png";

    public ArrowMenuItem(double width, double height) {
        m_width = width;
        m_height = height;
        initialize();
    }

    private void initialize() {
        // The image is loaded from its classpath path each time an item is built.
        ImageView background = new ImageView(new Image(SYSTEM_MENU_NORMAL_IMAGE_URL));
        background.setFitWidth(m_width);
        background.setFitHeight(m_height);
        setGraphic(background);
    }

}
