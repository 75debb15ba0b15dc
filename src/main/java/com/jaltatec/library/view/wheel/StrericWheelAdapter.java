/*
 * Serves a wheel its items from a fixed string array. Lookups outside the array answer null, and
 * the longest entry's length sizes the wheel.
 */
package com.jaltatec.library.view.wheel;

/**
 * WheelAdapter over a fixed array of strings; a null array is an empty wheel.
 */
public class StrericWheelAdapter implements WheelAdapter {

    private final String[] strContents;

    public StrericWheelAdapter(String[] strContents) {
        this.strContents = strContents == null ? new String[0] : strContents;
    }

    @Override
    public int getItemsCount() {
        return strContents.length;
    }

    @Override
    public String getItem(int index) {
        // Negative or too-large indexes give null rather than throwing, and the wheel draws
        // nothing for them.
        if (index < 0 || index >= strContents.length) {
            return null;
        }
        return strContents[index];
    }

    @Override
    public int getMaximumLength() {
        // Null entries are skipped, and an empty array gives 0.
        int max = 0;
        for (String s : strContents) {
            if (s != null && s.length() > max) {
                max = s.length();
            }
        }
        return max;
    }
}
