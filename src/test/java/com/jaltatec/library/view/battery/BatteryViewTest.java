/*
 * Builds a BatteryView from attributes (red background, 4 px border), lays it out at exactly 100
 * by 40 px and draws it into a bitmap. From that bitmap the test checks the percent text and how
 * far the red fill reaches. NATIVE graphics mode makes drawing produce real pixels to read.
 */
package com.jaltatec.library.view.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatec.library.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The battery widget shows its percent and fills in proportion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryViewTest {

    @Test
    public void showsPercentAndFillsInProportion() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundColor, "#ff0000")
                .addAttribute(R.attr.borderStroke, "4px").build();
        BatteryView battery = new BatteryView(RuntimeEnvironment.getApplication(), attrs);
        battery.setLayoutParams(new ViewGroup.LayoutParams(100, 40));
        int exactly = View.MeasureSpec.EXACTLY;
        // The view is in no window, so measure and layout are done here by hand; without them its
        // width stays 0 and nothing would be filled.
        battery.measure(View.MeasureSpec.makeMeasureSpec(100, exactly),
                View.MeasureSpec.makeMeasureSpec(40, exactly));
        battery.layout(0, 0, 100, 40);

        battery.setPercent(50);
        assertEquals("50%", battery.getText().toString());
        // the fill runs from the 4 px border to 4 + (100 - 3.5 * 4) * 50% = 47
        Bitmap half = draw(battery);
        // x=40 lies inside the fill, x=60 lies past its end at 47, and x=2 lies within the border,
        // where the fill has not begun.
        assertEquals(Color.RED, half.getPixel(40, 30));
        assertNotEquals(Color.RED, half.getPixel(60, 30));
        assertNotEquals(Color.RED, half.getPixel(2, 30));

        battery.setPercent(100);
        // At 100% the fill ends at 4 + 86 = 90, so x=80 is red.
        assertEquals(Color.RED, draw(battery).getPixel(80, 30));
    }

    private static Bitmap draw(View view) {
        // Same size as the layout, so the whole view lands on the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
