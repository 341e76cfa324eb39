/*
 * Static helpers for JavaFX views: asset paths, CSS format templates, style-class lookups, a
 * background image loader and a popup anchor point. Each lookup walks `lookupAll` with a selector
 * built from a style-class constant and returns the first match of the wanted type, or null.
 * Because lookups only see nodes that already exist, controls whose skins create scroll bars,
 * arrows or cells must already have their skin. Sizes here depend on `CommonScreenResolution.init`
 * having run.
 */
package zennolia.core.view.utils;

import java.util.Optional;

import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class CommonUIUtils {

	public static final String IMAGES_DIRECTORY = "/assets/images/";
	public static final String RAW_FILES_DIRECTORY = "/assets/raw/";
	public static final String CSS_DIRECTORY = "/assets/css/";
	public static final String FONT_DIRECTORY = "/assets/fonts/";
	public static final String ROBOTO_FONT_DIRECTORY = "/assets/fonts/roboto/";
	public static final String ROBOTO_FAMILY = "Roboto";
	public static final String ROBOTO_MEDIUM_FAMILY = "Roboto Medium";
	public static final String ROBOTO_LIGHT_FAMILY = "Roboto Light";
	public static final String DEFAULT_SCROLL_THEME = "default-scroll-theme";
	public static final String EXIST_SCROLL_PANE_CLASS_NAME = "scroll-pane";
	public static final String EXIST_SCROLL_BAR_CLASS_NAME = "scroll-bar";
	public static final String EXIST_ARROW_BUTTON_CLASS_NAME = "arrow-button";
	public static final String EXIST_ARROW_CLASS_NAME = "arrow";
	public static final String EXIST_LIST_VIEW_CLASS_NAME = "list-view";
	public static final String EXIST_LIST_CELLS_CLASS_NAME = "list-cell";
	/**
	 * Templates meant for `String.format`; the `%f` ones take doubles and `FONT_SIZE_STYLE_CSS`
	 * takes any value through `%s`.
	 */
	public static final String BACKGROUND_RADIUS_CSS = "-fx-background-radius: %f;";
	public static final String BACKGROUND_RADIUS_CSS_4_PARAMETERS = "-fx-background-radius: %f %f %f %f;";
	public static final String BACKGROUND_SIZE_CSS = "-fx-background-size: %f;";
	public static final String BORDER_WIDTH_CSS = "-fx-border-width: %f;";
	public static final String BORDER_RADIUS = "-fx-border-radius: %f %f %f %f";
	public static final String FONT_SIZE_STYLE_CSS = "-fx-font-size: %s;";
	
	/**
	 * Fractions of the screen width: on a 1920-wide screen they give 13 and 3 pixels.
	 */
	public static final double SCROLL_SIZE_GLOBAL_PERCENTS = 0.0067708333333333;
	public static final double DEFAULT_RAIDUS_GLOBAL_PERCENTS = 0.0015625;
	
	public static final double BASE_SHADOW_RADIUS = 10;
	public static final float DEFAULT_VIDEO_QUALITY = 0.01f;

	/**
	 * Horizontal bars are skipped, and the first vertical bar found gets its preferred and maximum
	 * width fixed to 13 pixels on a 1920-wide screen. The bar is then returned; if none matches,
	 * the result is null.
	 */
	public static ScrollBar initVerticalScrollBar(Node parent) {
		for (Node node : parent.lookupAll("." + CommonUIUtils.EXIST_SCROLL_BAR_CLASS_NAME)) {
			if (node instanceof ScrollBar) {
				ScrollBar scrollBarVertical = (ScrollBar) node;
				if (scrollBarVertical.getOrientation() == Orientation.VERTICAL) {
					double width = CommonScreenResolution.getWidth() * CommonUIUtils.SCROLL_SIZE_GLOBAL_PERCENTS;
					scrollBarVertical.setPrefWidth(width);
					scrollBarVertical.setMaxWidth(width);
					return scrollBarVertical;
				}
			}
		}
		return null;
	}

	/**
	 * `lookupAll` also tests `parent` itself, so a `ScrollPane` passed in directly is returned
	 * when it carries the `scroll-pane` class.
	 */
	public static ScrollPane getScrollPane(Node parent) {
		for (Node node : parent.lookupAll("." + CommonUIUtils.EXIST_SCROLL_PANE_CLASS_NAME)) {
			if (node instanceof ScrollPane) {
				return (ScrollPane) node;
			}
		}
		return null;
	}
	
	/**
	 * Matches nodes with the `arrow-button` class, but only `StackPane` instances count; otherwise
	 * the result is null.
	 */
	public static StackPane getArrowButton(Node parent) {
		for (Node node : parent.lookupAll("." + CommonUIUtils.EXIST_ARROW_BUTTON_CLASS_NAME)) {
			if (node instanceof StackPane) {
				return (StackPane) node;
			}
		}
		return null;
	}
	
	/**
	 * Any `Region` with the `arrow` class qualifies; the first one found is returned.
	 */
	public static Region getArrow(Node parent) {
		for (Node node : parent.lookupAll("." + CommonUIUtils.EXIST_ARROW_CLASS_NAME)) {
			if (node instanceof Region) {
				return (Region) node;
			}
		}
		return null;
	}
	
	/**
	 * The loop returns on its first iteration, so the result is whichever matching node the set
	 * yields first, of any type, or null for an empty set.
	 */
	public static Node getListCellsNode(Node parent) {
		for (Node node : parent.lookupAll("." + EXIST_LIST_CELLS_CLASS_NAME)) {
			return node;
		}
		return null;
	}
	
	public static Node getListViewNode(Node parent) {
		for (Node node : parent.lookupAll("." + EXIST_LIST_VIEW_CLASS_NAME)) {
			return node;
		}
		return null;
	}
	
	/**
	 * The service is started before it is returned, so callers attach success handlers to a
	 * running service. `Service.start` must run on the JavaFX application thread.
	 */
	public static ImageLoaderService getImageLoader(Optional<String> imageUrlOption, Image defaultImage) {
		ImageLoaderService imageLoaderService = new ImageLoaderService(imageUrlOption, defaultImage);
		imageLoaderService.start();
		return imageLoaderService;
	}

	public static boolean isEven(int number) {
		return number % 2 == 0;
	}
	
	// Returns the bottom-center point of the node in screen coordinates;
	// for even widths the center is shifted slightly to the left of the exact middle.
	public static Point2D getCenteredPoint2D(Node node) {
		double nodeCenter;
		double nodeSize = node.getLayoutBounds().getWidth();
		// The `int` cast truncates, so a width of 10.7 counts as even. With minX 0 and width 10
		// the center is -0.5 + 10.5/2 = 4.75, while width 11 gives 5.5.
		if (isEven((int) nodeSize)) {
			nodeCenter = node.getLayoutBounds().getMinX() - 0.5 + (nodeSize + 0.5) / 2.0;
		} else {
			nodeCenter = node.getLayoutBounds().getMinX() + nodeSize / 2.0;
		}
		double nodeBottom = node.getLayoutBounds().getMaxY();
		// `localToScreen` returns null when the node is not in a showing window.
		return node.localToScreen(nodeCenter, nodeBottom);
	}

}
