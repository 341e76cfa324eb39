/*
 * Shows a single dropdown menu whose icon and entries reflect two flags, network online and update
 * available. The constructor only sets up the icon; initializeAfterShow builds the entries and
 * adds the menu, so it must run before any setter, which would otherwise hit null items.
 * Visibility holds the whole state: a visible update entry marks a pending update and a visible
 * network error entry marks offline. The icon shows the error image while offline, the update
 * image when only an update is pending, and otherwise the normal one.
 */
package zennolia.core.view.windowsNewUI.systemMenu;

import javafx.geometry.Insets;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import zennolia.core.view.utils.CommonScreenResolution;
import zennolia.core.view.windowsNewUI.WindowDecorator;

public class SystemMenuBar extends MenuBar {

    /**
     * These ratios are multiplied by the screen size: at 1920 by 1080 the icon is 1920 * 355 /
     * 9600 = 71 by 1080 * 100 / 2160 = 50, and each entry is 391 wide.
     */
    private final double SYSTEM_IMAGE_BASE_WIDTH_GLOBAL_PERCENTS = 355 / 9600.0;
    private final double SYSTEM_IMAGE_BASE_HEIGHT_GLOBAL_PERCENTS = 100 / 2160.0;
    private final double MENU_ITEM_WIDTH_GLOBAL_PERCENTS = 1955 / 9600.0;

    private final double ARROW_MENU_ITEM_HEIGHT_GLOBAL_PERCENTS = 30 / 2160.0;
    private final double VERSION_SOLO_HEIGHT_GLOBAL_PERCENTS = 122 / 2160.0;
    /**
     * The not-solo version row is 30 pixels high at a screen height of 1080, against 61 for the
     * solo row, because it sits under the error or update card; each state change leaves exactly
     * one of the two rows visible.
     */
    private final double VERSION_NOT_SOLO_HEIGHT_GLOBAL_PERCENTS = 60 / 2160.0;
    private final double UPDATE_VERSION_MENU_ITEM_HEIGHT_GLOBAL_PERCENTS = 122 / 2160.0;
    private final double NETWORK_ERROR_MENU_ITEM_HEIGHT_GLOBAL_PERCENTS = 122 / 2160.0;

    private final Image SYSTEM_MENU_NORMAL_IMAGE = new Image("/assets/images/system_menu_normal-2x.png");
    private final Image SYSTEM_MENU_UPDATE_IMAGE = new Image("/assets/images/system_menu_update-2x.png");
    private final Image SYSTEM_MENU_NETWORK_ERROR_IMAGE = new Image("/assets/images/system_menu_error-2x.png");
    private final String SYSTEM_MENU_CLASS_NAME = "system-menu";

    private final ImageView m_mainMenuItemImage = new ImageView();
    /**
     * Visible only while both the network error and the update entries are visible, dividing them.
     */
    private final SeparatorMenuItem m_networkErrorToUpdateSeparatorMenuItem = new SeparatorMenuItem();

    private VersionMenuItem m_versionMenuItemSolo;
    private VersionMenuItem m_versionMenuItemNotSolo;
    private UpdateVersionMenuItem m_updateVersionMenuItem;
    private NetworkErrorMenuItem m_networkErrorMenuItem;

    private Menu m_systemMenu;

    private double m_mainMenuItemImageWidth;
    private double m_mainMenuItemImageHeight;

    public SystemMenuBar() {
        initialize();
    }

    /**
     * An update always switches to the shorter version row; the icon changes to the update image
     * only while online, because the network error image takes priority.
     */
    public void setUpdateAvailableState() {
        m_updateVersionMenuItem.setVisible(true);
        m_versionMenuItemSolo.setVisible(false);
        m_versionMenuItemNotSolo.setVisible(true);
        if (m_networkErrorMenuItem.isVisible()) {
            m_networkErrorToUpdateSeparatorMenuItem.setVisible(true);
        } else {
            m_mainMenuItemImage.setImage(SYSTEM_MENU_UPDATE_IMAGE);
        }
    }

    public void setUpdateVersionError(String updateVersionError) {
        m_updateVersionMenuItem.setErrorMessage(updateVersionError);
    }

    /**
     * Going online hides the error entries before reusing setUpdateAvailableState, so that call
     * takes its online branch and sets the update icon; with no update pending, the solo row and
     * the normal icon come back.
     */
    public void setNetworkOnlineState(boolean isOnline) {
        if (isOnline) {
            m_networkErrorMenuItem.setVisible(false);
            m_networkErrorToUpdateSeparatorMenuItem.setVisible(false);
            if (m_updateVersionMenuItem.isVisible()) {
                setUpdateAvailableState();
            } else {
                m_versionMenuItemSolo.setVisible(true);
                m_versionMenuItemNotSolo.setVisible(false);
                m_mainMenuItemImage.setImage(SYSTEM_MENU_NORMAL_IMAGE);
            }
        } else {
            m_networkErrorMenuItem.setVisible(true);
            m_versionMenuItemSolo.setVisible(false);
            m_versionMenuItemNotSolo.setVisible(true);
            m_mainMenuItemImage.setImage(SYSTEM_MENU_NETWORK_ERROR_IMAGE);
            if (m_updateVersionMenuItem.isVisible()) {
                m_networkErrorToUpdateSeparatorMenuItem.setVisible(true);
            }
        }
    }

    public void initializeAfterShow(String stack, WindowDecorator windowDecorator) {
        double menuItemWidth = CommonScreenResolution.getWidth() * MENU_ITEM_WIDTH_GLOBAL_PERCENTS;
        double arrowMenuItemHeight = CommonScreenResolution.getHeight() * ARROW_MENU_ITEM_HEIGHT_GLOBAL_PERCENTS;
        double versionSoloMenuItemHeight = CommonScreenResolution.getHeight() * VERSION_SOLO_HEIGHT_GLOBAL_PERCENTS;
        double versionNotSoloMenuItemHeight = CommonScreenResolution.getHeight() * VERSION_NOT_SOLO_HEIGHT_GLOBAL_PERCENTS;
        double updateVersionMenuItemHeight = CommonScreenResolution.getHeight() * UPDATE_VERSION_MENU_ITEM_HEIGHT_GLOBAL_PERCENTS;
        double networkErrorMenuItemHeight = CommonScreenResolution.getHeight() * NETWORK_ERROR_MENU_ITEM_HEIGHT_GLOBAL_PERCENTS;
        ArrowMenuItem arrowMenuItem = new ArrowMenuItem(menuItemWidth, arrowMenuItemHeight);
        m_networkErrorMenuItem = new NetworkErrorMenuItem(menuItemWidth, networkErrorMenuItemHeight);
        m_updateVersionMenuItem = new UpdateVersionMenuItem(menuItemWidth, updateVersionMenuItemHeight, windowDecorator);
        m_versionMenuItemSolo = new VersionMenuItem(menuItemWidth, versionSoloMenuItemHeight, stack);
        m_versionMenuItemNotSolo = new VersionMenuItem(menuItemWidth, versionNotSoloMenuItemHeight, stack);

        // The starting state is online with no update: only the arrow and the solo version row
        // stay visible.
        m_networkErrorMenuItem.setVisible(false);
        m_updateVersionMenuItem.setVisible(false);
        m_versionMenuItemNotSolo.setVisible(false);
        m_networkErrorToUpdateSeparatorMenuItem.setVisible(false);

        // The order of this list is the order the entries appear in the dropdown.
        m_systemMenu.getItems().addAll(arrowMenuItem, m_networkErrorMenuItem, m_networkErrorToUpdateSeparatorMenuItem, m_updateVersionMenuItem, m_versionMenuItemSolo, m_versionMenuItemNotSolo);

        // Each opening of the dropdown clears the update error, so an error set while the menu is
        // closed never appears.
        m_systemMenu.setOnShown(e -> {
            this.setUpdateVersionError("");
        });

        getMenus().add(m_systemMenu);
    }

    private void initialize() {
        setPadding(Insets.EMPTY);
        getStyleClass().add(SYSTEM_MENU_CLASS_NAME);

        m_systemMenu = new Menu();

        // The icon size is fixed here from the screen size and is not recalculated later.
        m_mainMenuItemImageWidth = CommonScreenResolution.getWidth() * SYSTEM_IMAGE_BASE_WIDTH_GLOBAL_PERCENTS;
        m_mainMenuItemImageHeight = CommonScreenResolution.getHeight() * SYSTEM_IMAGE_BASE_HEIGHT_GLOBAL_PERCENTS;
        m_mainMenuItemImage.setFitWidth(m_mainMenuItemImageWidth);
        m_mainMenuItemImage.setFitHeight(m_mainMenuItemImageHeight);
        m_mainMenuItemImage.setImage(SYSTEM_MENU_NORMAL_IMAGE);
        m_systemMenu.setGraphic(m_mainMenuItemImage);
    }

}
