/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView (not served by any registry here):
 * the view a chart draws itself in; repaint redraws it from the chart's current data.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;

public class GraphicalView extends View {
    private final BarChart chart;
    private final Paint paint = new Paint();

    public GraphicalView(Context context, BarChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }

    public void repaint() {
        // Calls invalidate directly, so repaint must run on the UI thread; AChartEngine's repaint
        // posts invalidate through a Handler instead.
        invalidate();
    }
}
