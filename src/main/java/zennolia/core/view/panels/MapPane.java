/*
 * Hosts a JavaScript-enabled WebView whose page content a subclass supplies through
 * readMapViewFromFile, read once in the constructor. loadMapView loads that content. When the load
 * worker reaches SUCCEEDED, the page's mapValidation() runs and the MapListener is told of
 * success; that path uses the listener without a null check, so it must be set before the load
 * succeeds. The script helpers report failures as an invalid map and then rethrow.
 */
package zennolia.core.view.panels;

import com.sun.javafx.webkit.WebConsoleListener;

import javafx.concurrent.Worker;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebView;

import zennolia.core.base.Logger;
import zennolia.core.view.listeners.MapListener;

public abstract class MapPane extends HBox {

    protected final WebView m_webComponent = new WebView();
    private final String m_mapViewContent;
    private MapListener m_mapListener;

    protected final double m_width;
    protected final double m_height;
    protected double m_defaultLongitude = 32.0750714;
    protected double m_defaultLatitude = 34.7769876;

    protected Logger m_log;

    public MapPane(double width, double height, Logger log) {
        m_log = log;
        m_width = width;
        m_height = height;

        initialize(width, height);

        // This runs from the superclass constructor, so a subclass's own field initializers have
        // not yet run when its readMapViewFromFile executes.
        m_mapViewContent = readMapViewFromFile();

        // The default console listener is global to all WebViews, and each new MapPane replaces
        // it. It reads m_log at log time, so setLogger redirects its output.
        WebConsoleListener.setDefaultListener((webView, message, lineNumber, sourceId) -> m_log.warning("Cannot load web view page: [" + sourceId + ":" + lineNumber + "] " + message));

        m_webComponent.getEngine().getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != Worker.State.SUCCEEDED) {
                return;
            }
            // If mapValidation throws, onFailure reports the map invalid and the exception skips
            // the success call.
            executeScript("mapValidation()");
            m_mapListener.setMapLoaderSuccess();
        });
    }

    public void loadMapView() {
        m_webComponent.getEngine().loadContent(m_mapViewContent);
    }

    protected abstract String readMapViewFromFile();

    public void setMapListener(MapListener mapListener) {
        m_mapListener = mapListener;
    }

    protected void executeScript(String script) {
        try {
            m_webComponent.getEngine().executeScript(script);
        } catch (Exception e) {
            onFailure();
            throw e;
        }
    }

    protected <T> T executeScriptWithReturn(String script) {
        try {
            // The cast to T is erased, so a wrong result type fails with ClassCastException at the
            // caller's assignment, outside this catch, and onFailure is not called.
            return (T) m_webComponent.getEngine().executeScript(script);
        } catch (Exception e){
            onFailure();
            throw e;
        }
    }

    /**
     * Google Maps JavaScript snippet. setMapAreaLimitations records the centre while latitude
     * stays strictly inside -85..85 and otherwise pans back, so dragging to 86 snaps to the last
     * valid centre.
     */
    protected String getMapUtilAsString() {
        return "var minimum_latitude = -85;" +
                "var maximum_latitude = 85;" +
                "function setMapAreaLimitations(map){" +
                "var lastValidCenter = map.getCenter();" +
                "google.maps.event.addListener(map, 'center_changed', function(){" +
                "var newLatitude = map.getCenter().lat();" +
                "if (newLatitude < maximum_latitude && newLatitude > minimum_latitude){" +
                "lastValidCenter = map.getCenter();" +
                "}else{" +
                "map.panTo(lastValidCenter);" +
                "}" +
                "});" +
                "}";
    }

    private void initialize(double width, double height) {

        setPrefSize(width, height);
        m_webComponent.setPrefSize(width, height);
        setMinHeight(height);

        m_webComponent.getEngine().setJavaScriptEnabled(true);

        getChildren().add(m_webComponent);
    }

    private void onFailure() {
        if(m_mapListener != null) {
            m_mapListener.setMapInvalid();
        } else {
            m_log.warning("m_mapListener didn't initialized yet");
        }
    }

    public void setLogger(Logger log) {
        m_log = log;
    }
}
