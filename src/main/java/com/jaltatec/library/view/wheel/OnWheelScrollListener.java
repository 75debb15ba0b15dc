package com.jaltatec.library.view.wheel;

/**
 * Wheel scrolled listener interface. <br>
 * The onScrollingStarted() method is called when Wheel View's scrolling is
 * started <br>
 * The onScrollingFinished() method is called when Wheel View's scrolling is
 * finished. It means that wheel view starts an idle animation and finishes on
 * an item.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended. <br>
     * The wheel may be in scrolling state, but it shows idle animation or moves
     * to item to place the item in center of the wheel view
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
