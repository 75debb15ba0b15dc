/*
 * Stand-in for AChartEngine's org.achartengine.ChartFactory (not served by any registry here):
 * builds the view of a bar chart.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        // Unlike AChartEngine, this does not check that dataset and renderer have matching series
        // counts.
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }
}
