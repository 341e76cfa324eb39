package zennolia.core.view.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import zennolia.core.model.javaUtil.Tuple2;

public class Animation
{

    // How many times the animation continues
    private static final int DEFAULT_ANIMATION_CYCLE_COUNT = 1;

    // How long it takes for the bar to fall down and appear.
    private static final int DEFAULT_NETWORK_BAR_ANIMATION_DURATION_DOWN_MILLIS = 400;

    // How long it takes for the bar to disappear and go up.
    private static final int DEFAULT_NETWORK_BAR_ANIMATION_DURATION_UP_MILLIS = 200;

    /**
     * Get the animation for showing and hiding the network error bar
     *
     * @param networkErrorWidth The width of the network error bar
     * @param networkErrorBarHeight The height of the network error bar
     * @param onTimelineUpFinished The action to do when the bar raising is finished
     * @param networkErrorBar The network error bar pane
     * @return The timelines for going up and then down
     */
    public static Tuple2<Timeline, Timeline> getNetworkErrorBarAnimation(double networkErrorWidth,
                                                                         double networkErrorBarHeight,
                                                                         EventHandler<ActionEvent> onTimelineUpFinished,
                                                                         Pane networkErrorBar)
    {
        return getNetworkErrorBarAnimation(networkErrorWidth, networkErrorBarHeight, onTimelineUpFinished, networkErrorBar,
                DEFAULT_ANIMATION_CYCLE_COUNT, DEFAULT_NETWORK_BAR_ANIMATION_DURATION_UP_MILLIS,
                DEFAULT_NETWORK_BAR_ANIMATION_DURATION_DOWN_MILLIS);
    }

    /**
     * Get the animation for showing and hiding the network error bar
     *
     * @param networkErrorWidth The width of the network error bar
     * @param networkErrorBarHeight The height of the network error bar
     * @param onTimelineUpFinished The action to do when the bar raising is finished
     * @param networkErrorBar The network error bar pane
     * @param animationCycleCount How many times the animation continues
     * @param networkBarAnimationDurationUp How long it takes for the bar to disappear and go up.
     * @param networkBarAnimationDurationDown How long it takes for the bar to fall down and appear.
     * @return The timelines for going up and then down
     */
    public static Tuple2<Timeline, Timeline> getNetworkErrorBarAnimation(double networkErrorWidth,
                                                                         double networkErrorBarHeight,
                                                                         EventHandler<ActionEvent> onTimelineUpFinished,
                                                                         Pane networkErrorBar,
                                                                         int animationCycleCount,
                                                                         int networkBarAnimationDurationUp,
                                                                         int networkBarAnimationDurationDown)
    {
        // Down shows the bar; up hides it.
        Timeline timelineDown = new Timeline();
        Timeline timelineUp = new Timeline();

        Rectangle networkErrorClipRectangle = new Rectangle();
        networkErrorClipRectangle.setWidth(networkErrorWidth);

        // Get the bounds.
        Rectangle2D networkErrorBounds = new Rectangle2D(
                0.0,
                0.0,
                networkErrorWidth,
                networkErrorBarHeight);

        // The clip starts one bar height lower and the bar one height higher, so their offsets
        // cancel and nothing is visible. With height 30, the clip is at +30 and the bar at -30.
        networkErrorClipRectangle.translateYProperty().set(networkErrorBounds.getHeight());
        networkErrorBar.setClip(networkErrorClipRectangle);
        networkErrorBar.translateYProperty().set(-networkErrorBounds.getHeight());

        // Set the timeline to be repeated a certain number of times.
        timelineDown.setCycleCount(animationCycleCount);
        // Auto-reverse only matters with a cycle count above 1; the default of 1 plays each
        // timeline one way only.
        timelineDown.setAutoReverse(true);
        KeyValue keyValueDown1 = new KeyValue(networkErrorClipRectangle.heightProperty(), networkErrorBounds.getHeight());
        // The clip and the bar both move to 0 together, so the bar seems to slide down into view
        // through a growing window.
        KeyValue keyValueDown2 = new KeyValue(networkErrorClipRectangle.translateYProperty(), 0);
        KeyValue keyValueDown3 = new KeyValue(networkErrorBar.translateYProperty(), 0);
        KeyFrame keyFrameDown = new KeyFrame(Duration.millis(networkBarAnimationDurationDown), keyValueDown1, keyValueDown2, keyValueDown3);
        timelineDown.getKeyFrames().add(keyFrameDown);

        timelineUp.setCycleCount(animationCycleCount);
        timelineUp.setAutoReverse(true);
        // Reverses the down timeline's values, so running up after down brings back the hidden
        // start state.
        KeyValue keyValueUp1 = new KeyValue(networkErrorClipRectangle.heightProperty(), 0);
        KeyValue keyValueUp2 = new KeyValue(networkErrorClipRectangle.translateYProperty(), networkErrorBounds.getHeight());
        KeyValue keyValueUp3 = new KeyValue(networkErrorBar.translateYProperty(), -networkErrorBounds.getHeight());
        // The handler fires when this key frame is reached, that is, after the bar is fully
        // hidden.
        KeyFrame keyFrameUp = new KeyFrame(Duration.millis(networkBarAnimationDurationUp), onTimelineUpFinished, keyValueUp1, keyValueUp2, keyValueUp3);
        timelineUp.getKeyFrames().add(keyFrameUp);

        // Order is (up, down), while the javadoc says up then down; callers pick timelines by
        // position.
        return new Tuple2<>(timelineUp, timelineDown);
    }

}
