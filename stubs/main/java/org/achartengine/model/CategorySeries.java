/*
 * Stand-in for AChartEngine's org.achartengine.model.CategorySeries (not served by any registry
 * here): a titled list of values, one a category.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    /**
     * Stores no category name; AChartEngine's add(value) names the category after its index.
     */
    public void add(double value) {
        values.add(value);
    }

    public void clear() {
        values.clear();
    }

    public int getItemCount() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }

    /** A copy as points: the value at index i becomes (i + 1, value). */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
