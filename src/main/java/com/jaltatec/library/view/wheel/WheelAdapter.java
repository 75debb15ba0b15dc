package com.jaltatec.library.view.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * 
     * @param index
     *            the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width. If you
     * return -1 then the wheel will calculate its width as WRAP_CONTENT.
     * 
     * @return the length of longest item
     */
    public int getMaximumLength();
}
