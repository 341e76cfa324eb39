/*
 * Supplies localized texts for the exit and update-and-restart prompts by overriding the text
 * hooks of BaseWindowDecorator. The stored project name is inserted into both header texts, and
 * both cancel buttons use one shared string.
 */
package zennolia.core.view.windowsNewUI;

import javafx.stage.Stage;

import zennolia.core.base.LocalizedHomeSystemsStrings;

public class WindowDecorator extends BaseWindowDecorator {
    /**
     * Read only by the two header builders; the other texts do not depend on it.
     */
    private final String m_projectName;

    public WindowDecorator(double width, double height, Stage stage, boolean isDragWindowEnable, String projectName) {
        super(width,height, stage, isDragWindowEnable);
        m_projectName = projectName;
    }

    @Override
    protected String getExitAlertTitle() {
        return LocalizedHomeSystemsStrings.exitPopupTitle();
    }

    @Override
    protected String getCancelExitButtonText() {
        return LocalizedHomeSystemsStrings.popupCancelButton();
    }

    @Override
    protected String getConfirmExitButtonText() {
        return LocalizedHomeSystemsStrings.popupYesButton();
    }

    @Override
    protected String getExitHeaderText() {
        return LocalizedHomeSystemsStrings.exitPopupHeader(m_projectName);
    }

    @Override
    protected String getUpdateAlertTitleText() {
        return LocalizedHomeSystemsStrings.updateAndRestartPopupTitle();
    }

    @Override
    protected String getCancelUpdateButtonText() {
        return LocalizedHomeSystemsStrings.popupCancelButton();
    }

    @Override
    protected String getConfirmUpdateButtonText() {
        // The update prompt's confirm button reads as restart rather than the generic yes used for
        // exit.
        return LocalizedHomeSystemsStrings.updateAndRestartPopupRestartButton();
    }

    @Override
    protected String getUpdateAlertHeaderText() {
        return LocalizedHomeSystemsStrings.updateAndRestartPopupHeader(m_projectName);
    }
}
