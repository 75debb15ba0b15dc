/*
 * Stand-in for AChartEngine's org.achartengine.chart.BarChart (not served by any registry here):
 * draws a dataset's series as bars, side by side at each x, against the renderer's axis range,
 * with its colours, margins, grid, labels (the Y axis's at round steps) and text labels.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class BarChart {
    public enum Type {
        DEFAULT
    }

    private static final int GRID_COLOR = Color.LTGRAY;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    /**
     * The type is ignored and the series always stand side by side; in AChartEngine, the STACKED
     * type draws them stacked.
     */
    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Draws the chart into the given box of the canvas. */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = renderer.getMargins(); // top, left, bottom, right
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);

        float left = x + margins[1];
        float top = y + margins[0];
        float right = x + width - margins[3];
        float bottom = y + height - margins[2];
        if (right <= left || bottom <= top) {
            return;
        }
        // The range comes only from the renderer, never from the data, so bounds that were never
        // set stay 0; AChartEngine fits unset bounds to the series.
        double xMin = renderer.getXAxisMin();
        double xMax = renderer.getXAxisMax() > xMin ? renderer.getXAxisMax() : xMin + 1;
        double yMin = renderer.getYAxisMin();
        // A chart of zeros still gets a range of one.
        double yMax = renderer.getYAxisMax() > yMin ? renderer.getYAxisMax() : yMin + 1;
        double xScale = (right - left) / (xMax - xMin);
        double yScale = (bottom - top) / (yMax - yMin);

        paint.setTextSize(renderer.getLabelsTextSize());
        float textHeight = renderer.getLabelsTextSize();

        // Y labels and horizontal grid lines, at whole multiples of a round step
        int yLabels = renderer.getYLabels();
        double step = yLabels > 0 ? roundStep((yMax - yMin) / yLabels) : 0;
        for (double value = Math.ceil(yMin / step) * step; yLabels > 0 && value <= yMax; value += step) {
            float py = (float) (bottom - (value - yMin) * yScale);
            drawGridLine(canvas, paint, left, py, right, py);
            drawLabel(canvas, paint, String.valueOf(Math.round(value)), left - renderer.getYLabelsPadding(),
                    py + textHeight / 3, renderer.getYLabelsAlign());
        }
        // X labels: numeric ones, then the text labels
        int xLabels = renderer.getXLabels();
        for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
            double value = xMin + (xMax - xMin) * i / xLabels;
            float px = (float) (left + (value - xMin) * xScale);
            drawGridLine(canvas, paint, px, top, px, bottom);
            drawLabel(canvas, paint, label(value), px, bottom + textHeight, renderer.getXLabelsAlign());
        }
        for (Map.Entry<Double, String> entry : renderer.getXTextLabels().entrySet()) {
            double value = entry.getKey();
            if (value < xMin || value > xMax) {
                continue;
            }
            float px = (float) (left + (value - xMin) * xScale);
            drawGridLine(canvas, paint, px, top, px, bottom);
            drawLabel(canvas, paint, entry.getValue(), px, bottom + textHeight, renderer.getXLabelsAlign());
        }

        // Bars: each x gets one slot of width 1 less the spacing, shared by the series.
        int seriesCount = dataset.getSeriesCount();
        double slot = xScale * (1 - renderer.getBarSpacing());
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            int rendererCount = renderer.getSeriesRendererCount();
            // A series without its own renderer takes the last renderer's colour, or blue when
            // there is none; AChartEngine expects one renderer per series.
            paint.setColor(rendererCount > 0
                    ? renderer.getSeriesRendererAt(Math.min(s, rendererCount - 1)).getColor() : Color.BLUE);
            double barWidth = slot / seriesCount;
            for (int i = 0; i < series.getItemCount(); i++) {
                double barLeft = left + (series.getX(i) - xMin) * xScale - slot / 2 + s * barWidth;
                float barTop = (float) (bottom - (series.getY(i) - yMin) * yScale);
                if (barTop < bottom) {
                    canvas.drawRect((float) barLeft, barTop, (float) (barLeft + barWidth), bottom, paint);
                }
            }
        }
        canvas.restore();

        // Nothing is drawn after the axes, so there is never a legend; AChartEngine shows one by
        // default.
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            paint.setStrokeWidth(1);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }
    }

    private void drawGridLine(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2) {
        if (renderer.isShowGrid()) {
            paint.setColor(GRID_COLOR);
            paint.setStrokeWidth(1);
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    private void drawLabel(Canvas canvas, Paint paint, String text, float x, float y, Paint.Align align) {
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    /** The smallest of 1, 2 or 5 times a power of ten (at least 1) that is not below raw. */
    private static double roundStep(double raw) {
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        for (int factor : new int[] {1, 2, 5}) {
            if (factor * power >= raw) {
                return Math.max(1, factor * power);
            }
        }
        return Math.max(1, 10 * power);
    }

    private static String label(double value) {
        return Math.abs(value - Math.rint(value)) < 1e-6 ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }
}
