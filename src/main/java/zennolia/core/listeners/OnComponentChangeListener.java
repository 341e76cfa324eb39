package zennolia.core.listeners;

/**
 * Interface should be implemented in order to notify a component to refresh itself.
 */
public interface OnComponentChangeListener {
    /**
     * Called when the implementing component should refresh itself.
     */
    void onComponentChange();
}
