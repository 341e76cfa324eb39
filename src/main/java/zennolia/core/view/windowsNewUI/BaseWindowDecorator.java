/*
 * A black title bar, sized from the given width and height, with a close image anchored at its
 * right edge. It can optionally drag its stage and opens two alerts whose texts come from abstract
 * getters. Clicking the close area does nothing until `setExitListener` is called; it then shows a
 * blocking exit confirmation. `showUpdateAlert` shows a non-blocking dialog whose confirm button
 * closes it and calls the restart listener, so `setRestartListener` must come first.
 */
package zennolia.core.view.windowsNewUI;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import zennolia.core.view.listeners.ExitListener;
import zennolia.core.view.listeners.RestartListener;
import zennolia.core.view.utils.CommonUIUtils;

public abstract class BaseWindowDecorator extends AnchorPane {
	
	private final double m_width;

	private final double m_height;
	
	/**
	 * The close image side is the bar height times this fraction, so a 26-pixel bar gives a
	 * 14-pixel image.
	 */
	private final double EXIT_IMAGE_SIZE_FROM_HEIGHT_PERCENT = 0.5384615384615385;
	
    protected final String LOGO_16_IMAGE_URL = "/assets/images/logo-16x16.png";
    
    protected final String LOGO_32_IMAGE_URL = "/assets/images/logo-32x32.png";
    
    protected final String LOGO_64_IMAGE_URL = "/assets/images/logo-64x64.png";
	
	private final String EXIT_IMAGE_URL = "/assets/images/close-window-2x.png";

	private final String EXIT_WINDOW_MOUSE_HOVER_AND_CLICK_CLASS_NAME = "default-mouse-event";

	private final String BACKGROUND_COLOR = "-fx-background-color: black";

	private final String UPDATE_ALERT_DIALOG_CLASS = "update-alert-dialog";

	/**
	 * Horizontal padding of the close area as a fraction of bar width; a 1920 width gives 8 pixels
	 * on each side.
	 */
	private final double LEFT_AND_RIGHT_PANE_PADDING_PERCENTS = 0.0041666666666667;

	private static final String ID = "window-decorator";

	private final Stage m_stage;

	/**
	 * Scene coordinates of the last press, used both as the drag offset and to test whether the
	 * press hit the close area.
	 */
	private double m_mouseClickXCoordinate = 0.0;

	private double m_mouseClickYCoordinate = 0.0;

	private HBox m_exitPane;

	private ExitListener m_exitListener;
	
	protected RestartListener m_restartListener;
	
	/**
	 * Applies only to the exit alert; the update alert is always forced on top.
	 */
	private boolean m_alwaysOnTop = false;

	protected Alert m_updateAlert;

	protected Button m_updateAndRestartButton;

	public BaseWindowDecorator(double width, double height, Stage stage, boolean isDragWindowEnable) {
		setId(ID);
		m_width = width;
		m_height = height;
		m_stage = stage;
		initialize(isDragWindowEnable);
	}

	public void initialize(boolean isDragWindowEnable) {
		// Runs from the constructor, so the sizes and stage must already be stored.
		double exitImageSize = (m_height * EXIT_IMAGE_SIZE_FROM_HEIGHT_PERCENT);
		double leftAndRightPadding = m_width * LEFT_AND_RIGHT_PANE_PADDING_PERCENTS;
		setPrefSize(m_width, m_height);
		setStyle(BACKGROUND_COLOR);
		m_exitPane = new HBox();
		m_exitPane.setAlignment(Pos.CENTER_RIGHT);
		m_exitPane.setPrefHeight(m_height);
		// Gives the close area the style class that the CSS uses for hover and click feedback.
		m_exitPane.getStyleClass().add(EXIT_WINDOW_MOUSE_HOVER_AND_CLICK_CLASS_NAME);
		m_exitPane.setPadding(new Insets(0, leftAndRightPadding, 0, leftAndRightPadding));
		ImageView exitImage = new ImageView(EXIT_IMAGE_URL);
		exitImage.setFitWidth(exitImageSize);
		exitImage.setFitHeight(exitImageSize);
		m_exitPane.getChildren().add(exitImage);
		// Anchoring to the right keeps the close area at the right edge when the bar resizes.
		setRightAnchor(m_exitPane, 0.0);
		getChildren().add(m_exitPane);
		initializeEvents(isDragWindowEnable);
	}

	public void setExitListener(ExitListener exitListener) {
		m_exitListener = exitListener;
		// The listener is stored before the click handler exists, so `showExitAlert` can call
		// `exit()` on it.
		m_exitPane.setOnMouseClicked(event -> showExitAlert());
	}
	
	public void setRestartListener(RestartListener restartListener) {
		m_restartListener = restartListener;
	}

	public void showExitAlert() {
		// `APPLY` marks the confirming button; the result check after `showAndWait` compares
		// against it.
		ButtonType exit = new ButtonType(getConfirmExitButtonText(), ButtonBar.ButtonData.APPLY);
		ButtonType cancel = new ButtonType(getCancelExitButtonText(), ButtonBar.ButtonData.CANCEL_CLOSE);
		Alert alert = new Alert(Alert.AlertType.WARNING);
		alert.getButtonTypes().setAll(exit, cancel);
		alert.setHeaderText(getExitHeaderText());
		alert.setTitle(getExitAlertTitle());
		Button exitButton = (Button) alert.getDialogPane().lookupButton(exit);
		exitButton.setDefaultButton(true);
        // The alert's window exists before it is shown, so the icons and the on-top flag are set
        // ahead of display.
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().addAll(new Image(LOGO_16_IMAGE_URL),
                                new Image(LOGO_32_IMAGE_URL),
                                new Image(LOGO_64_IMAGE_URL));
		stage.setAlwaysOnTop(m_alwaysOnTop);
		// Blocks until the dialog closes. Closing the window yields the `CANCEL_CLOSE` button, so
		// only the exit button reaches the listener.
		alert.showAndWait();
		if (alert.getResult().getButtonData() == ButtonBar.ButtonData.APPLY) {
			m_exitListener.exit();
		}
	}

	public void showUpdateAlert() {
		ButtonType cancel = new ButtonType(getCancelUpdateButtonText(), ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType updateAndRestart = new ButtonType(getConfirmUpdateButtonText(), ButtonBar.ButtonData.APPLY);
		// Kept in a field so `cancelButtonOnClick`, `onClickUpdateButton` and subclasses can close
		// or adjust it.
		m_updateAlert = new Alert(Alert.AlertType.WARNING);
		m_updateAlert.getButtonTypes().setAll(updateAndRestart, cancel);
		m_updateAlert.setHeaderText(getUpdateAlertHeaderText());
		m_updateAlert.setTitle(getUpdateAlertTitleText());
		DialogPane dialogPane = m_updateAlert.getDialogPane();
		dialogPane.getStyleClass().add(UPDATE_ALERT_DIALOG_CLASS);
		dialogPane.getStylesheets().add(CommonUIUtils.CSS_DIRECTORY + "windows.css");
		m_updateAndRestartButton = (Button) dialogPane.lookupButton(updateAndRestart);
		m_updateAndRestartButton.setDefaultButton(true);
		Button cancelButton = (Button) dialogPane.lookupButton(cancel);
        Stage stage = (Stage) dialogPane.getScene().getWindow();
		stage.setAlwaysOnTop(true);
        stage.getIcons().addAll(new Image(LOGO_16_IMAGE_URL),
                                new Image(LOGO_32_IMAGE_URL),
                                new Image(LOGO_64_IMAGE_URL));
        // The filter consumes every mouse event on the update button, so the button's own mouse
        // handling never runs. A click calls `onClickUpdateButton` instead.
        m_updateAndRestartButton.addEventFilter(MouseEvent.ANY, (event -> {
            if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
            	onClickUpdateButton();
            }
            event.consume();
        }));
        // Returning null from the dispatcher stops every event aimed at the cancel button. Mouse
        // clicks only reach `cancelButtonOnClick`.
        cancelButton.setEventDispatcher((event, tail) -> {
            if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
            	cancelButtonOnClick();
            }
            return null;
        });
		// `show` returns immediately, unlike the exit alert, so the result is handled only through
		// the button handlers.
		m_updateAlert.show();
	}
	
	protected void cancelButtonOnClick() {
    	m_updateAlert.close();
	}

	/**
	 * Closes the dialog before restarting; `m_restartListener` must have been set.
	 */
	protected void onClickUpdateButton() {
    	m_updateAlert.close();
		m_restartListener.restart();
	}

	/**
	 * Subclasses supply the texts for both alerts through these getters.
	 */
	protected abstract String getUpdateAlertTitleText();

	protected abstract String getCancelUpdateButtonText();

	protected abstract String getConfirmUpdateButtonText();

	protected abstract String getUpdateAlertHeaderText();

	protected abstract String getExitAlertTitle();

	protected abstract String getCancelExitButtonText();

	protected abstract String getConfirmExitButtonText();

	protected abstract String getExitHeaderText();

	private void initializeEvents(boolean isDragWindowEnable) {
		if (isDragWindowEnable) {
			setOnMousePressed(event -> {
				m_mouseClickXCoordinate = event.getSceneX();
				m_mouseClickYCoordinate = event.getSceneY();
			});

			setOnMouseDragged(event -> {
				// Dragging is ignored when the press started inside the close area. Otherwise the
				// stage follows the pointer so the pressed point stays under it: a press at scene
				// x 100 with the pointer at screen x 600 puts the stage at x 500.
				Bounds exitWindowsBoundInScene = m_exitPane.localToScene(m_exitPane.getLayoutBounds());
				if (!isCoordinateInBounds(m_mouseClickXCoordinate, m_mouseClickYCoordinate, exitWindowsBoundInScene)) {
					m_stage.setX(event.getScreenX() - m_mouseClickXCoordinate);
					m_stage.setY(event.getScreenY() - m_mouseClickYCoordinate);
				}
			});
		}
	}

	/**
	 * Strict comparisons, so a point exactly on an edge counts as outside.
	 */
	private boolean isCoordinateInBounds(double xCoord, double yCoord, Bounds bounds) {
		return bounds.getMinX() < xCoord && bounds.getMaxX() > xCoord && bounds.getMinY() < yCoord
				&& bounds.getMaxY() > yCoord;
	}

	/**
	 * Takes effect on the next exit alert only, since each alert reads the flag when it is built.
	 */
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		m_alwaysOnTop= alwaysOnTop;
	}
}
