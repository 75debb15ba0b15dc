/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (not served by any
 * registry here): how one series is drawn, its colour.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
