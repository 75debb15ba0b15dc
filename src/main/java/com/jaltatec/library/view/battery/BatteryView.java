/*
 * Draws a text view showing a percentage over a filled rectangle whose width follows that
 * percentage, framed by a border gap read from XML attributes. setPercent stores the value,
 * updates the text and asks for a redraw, and onDraw paints the rectangle before letting the text
 * view draw its text on top.
 */
package com.jaltatec.library.view.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.jaltatec.library.view.R;

public class BatteryView extends TextView {

    private static final String TAG = "BatteryView";
    private static final String percentSuffix = "%";
    private int percent;
    private int backgroundColor;
    private int borderStroke;
    private final Paint paint;

    /**
     * @param percent
     *            [0-100] 这通常表示电池电量
     */
    public void setPercent(int percent) {
        this.percent = percent;
        // The text shows the raw number plus a percent sign, for example 75 becomes "75%".
        setText(percent + percentSuffix);
        // 然后要重绘
        invalidate();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        // The paint is created once here and reused by every draw pass, where only its color is
        // set.
        paint = new Paint();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.batteryView);
        backgroundColor = a.getColor(R.styleable.batteryView_backgroundColor, 0xff00ff00);
        // The default of 3 is used as raw pixels when the attribute is absent.
        borderStroke = a.getDimensionPixelOffset(R.styleable.batteryView_borderStroke, 3);
        // The typed array must be recycled once read, and must not be used after this call.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 首先要做的是 画出 背景色
        drawBackgroundColor(canvas);

        // The text is drawn after the rectangle so it sits on top; reversing the order would cover
        // the text.
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: getwidth()=" + getWidth() + " ,getheight()=" + getHeight());
    }

    /**
     * 注意 背景色 还受到 percent 的影响
     * 
     * @param canvas
     */
    private void drawBackgroundColor(Canvas canvas) {
        int l = borderStroke;
        int t = borderStroke;
        // Example: width 200, borderStroke 4, percent 50 gives (200 - 14) * 50 / 100 = 93, plus 4
        // = 97 as the right edge.
        int r = (int) ((getWidth() - 3.5 * borderStroke) * percent / 100)
                + borderStroke;
        int b = getHeight() - borderStroke;

        final Rect rect = new Rect(l, t, r, b);

        paint.setColor(backgroundColor);

        canvas.drawRect(rect, paint);
    }
}
