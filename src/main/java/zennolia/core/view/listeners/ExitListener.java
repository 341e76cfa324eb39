/*
 * Callback contract with one no-argument exit notification and no data.
 */
package zennolia.core.view.listeners;

public interface ExitListener {

    void exit();
}
