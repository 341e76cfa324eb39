/*
 * MapPane calls one method after a validated page load, the other on script failure.
 */
package zennolia.core.view.listeners;

public interface MapListener {

    void setMapLoaderSuccess();

    void setMapInvalid();
}
