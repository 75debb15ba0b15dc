/*
 * Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (not served by any
 * registry here): the series a chart draws.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        this.series.add(series);
    }

    public void clear() {
        series.clear();
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
