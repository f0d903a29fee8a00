package com.cyvivio.app.main.market.util;

/**
 * Calls from a stock detail page to its activity.
 */
public interface IActivityCallback {
    /**
     * The page switched tabs: the activity shows or hides its order menu.
     */
    void notifyMenuChanged(boolean isOrderVisible);
}
