/*
 * Callback contract with one no-argument restart notification and no data.
 */
package zennolia.core.view.listeners;

public interface RestartListener {

    void restart();
}
