/*
 * Builds a black horizontal bar with a header image anchored near the left edge and the system
 * menu bar anchored flush to the right edge, sized from the width and height given. The
 * constructor creates the holders and the menu bar, then lays everything out. The public state
 * setters only forward to SystemMenuBar, so initializeAfterShow has to run first, because the menu
 * entries those setters touch are created there.
 */
package zennolia.core.view.windowsNewUI;

import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import zennolia.core.view.utils.CommonScreenResolution;
import zennolia.core.view.windowsNewUI.systemMenu.SystemMenuBar;

public class TopBar extends AnchorPane {
    protected final double m_width;
    protected final double m_height;

    /**
     * Multiplied by the bar width: a 1920 wide bar gives 1920 * 35 / 9600 = 7, used as the logo
     * box's spacing.
     */
    private final double LOGO_BASE_WIDTH_PERCENTS = 35.0 / 9600.0;
    /**
     * Left inset of the left holder, for example 1920 * 100 / 9600 = 20 for a 1920 wide bar.
     */
    private final double LOGO_LEFT_BASE_MARGIN_WIDTH_PERCENTS = 100.0 / 9600.0;
    private final double SYSTEM_IMAGE_BASE_MARGIN_WIDTH = 0;
    private final String TOP_BAR_STYLE = "-fx-background-color: rgba(0, 0, 0, 1);";

    private final SystemMenuBar m_systemMenuBar;
    protected final HBox m_leftSideHolder;
    protected final HBox m_rightSideHolder;

    private static final String ID = "top-bar";
    private static final double LEFT_SIDE_HOLDER_SPACING = CommonScreenResolution.calculateWidthSize(15);
    private static final double RIGHT_SIDE_HOLDER_SPACING = CommonScreenResolution.calculateWidthSize(2);

    public TopBar(double width, double height, ImageView headerImage) {
        setId(ID);

        // Width and height are stored before initialize runs, since every layout step below reads
        // them.
        m_width = width;
        m_height = height;
        m_systemMenuBar = new SystemMenuBar();
        m_rightSideHolder = new HBox(RIGHT_SIDE_HOLDER_SPACING);
        m_leftSideHolder = new HBox(LEFT_SIDE_HOLDER_SPACING);
        m_leftSideHolder.setAlignment(Pos.CENTER_LEFT);
        initialize(headerImage);
    }

    public void initializeAfterShow(String stack, WindowDecorator windowDecorator) {
        m_systemMenuBar.initializeAfterShow(stack, windowDecorator);
    }

    /**
     * The Boolean is unboxed when passed on, so it must not be null.
     */
    public void setNetworkOnlineState(Boolean isOnline) {
        m_systemMenuBar.setNetworkOnlineState(isOnline);
    }

    public void setUpdateAvailableState() {
        m_systemMenuBar.setUpdateAvailableState();
    }

    private void initialize(ImageView headerImage) {
        setPrefWidth(m_width);
        setPrefHeight(m_height);
        setStyle(TOP_BAR_STYLE);

        initializeLeftSide(headerImage);
        initializeRightSide();
    }

    private void initializeLeftSide(ImageView headerImage) {
        initLeftHolder(headerImage);
        setLeftAnchor(m_leftSideHolder, m_width * LOGO_LEFT_BASE_MARGIN_WIDTH_PERCENTS);
        getChildren().add(m_leftSideHolder);
    }

    /**
     * This and initRightHolder are protected and called from the constructor, so an override runs
     * before any subclass field is assigned.
     */
    protected void initLeftHolder(ImageView headerImage) {
        HBox logoBox = new HBox(m_width * LOGO_BASE_WIDTH_PERCENTS);
        logoBox.setPrefHeight(m_height);
        logoBox.setAlignment(Pos.CENTER_LEFT);
        logoBox.getChildren().add(headerImage);
        m_leftSideHolder.getChildren().add(logoBox);
    }

    private void initializeRightSide() {
        initRightHolder();
        // A zero inset keeps the menu bar against the right edge.
        setRightAnchor(m_rightSideHolder, SYSTEM_IMAGE_BASE_MARGIN_WIDTH);
        getChildren().add(m_rightSideHolder);
    }

    protected void initRightHolder() {
        m_rightSideHolder.setPrefHeight(m_height);
        StackPane systemPane = new StackPane();
        systemPane.getChildren().add(m_systemMenuBar);
        m_rightSideHolder.getChildren().add(systemPane);
    }

    public void setUpdateVersionError(String updateVersionError) {
        m_systemMenuBar.setUpdateVersionError(updateVersionError);
    }
}
