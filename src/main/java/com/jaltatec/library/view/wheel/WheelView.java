/*
 * Draws a vertical picker wheel and turns touch into item changes. A GestureDetector feeds drags
 * into doScroll and flings into a Scroller. A posted Runnable steps the Scroller about every 16 ms
 * and feeds its movement back into doScroll, and justify rolls the nearest item to the centre once
 * motion ends. The shared state is currentItem plus a pixel offset in which positive values lift
 * the rows; doScroll turns whole rows of offset into item changes, and onDraw places each row at
 * its slot minus the offset. userScrolling marks a touch-driven scroll from its first movement
 * until finishScrolling, and gates the start and finish callbacks.
 */
package com.jaltatec.library.view.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.jaltatec.library.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel: the centred item is the current one. A finger drag or fling scrolls it
 * and it settles on an item; OnWheelScrollListener hears when such a scroll starts and ends,
 * OnWheelChangedListener every change of the current item (by touch or by setCurrentItem).
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Milliseconds for the settle roll in justify and for an animated setCurrentItem.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Delay between animation frames: 16 ms, or about 60 frames a second.
     */
    private static final int FRAME_DELAY = 16;

    private WheelAdapter adapter;
    /**
     * Index of the centred item. setAdapter, setCurrentItem and doScroll keep it inside
     * 0..count-1.
     */
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * When set, scrolling and drawing wrap from the last item to the first and back.
     */
    private boolean cyclic;
    private String label;

    /** pixels the items are moved up from their rest place (relative to currentItem) */
    private float offset;
    /** a drag or fling (and the settling after it) is going on */
    private boolean userScrolling;

    private final Paint textPaint;
    private final Paint valuePaint;
    private final Paint labelPaint;
    private final float textSize;
    private final Drawable background;
    private final Drawable centerDrawable;
    private final GestureDetector gestureDetector;
    /**
     * Not final, because setInterpolator swaps in a new one.
     */
    private Scroller scroller;
    /**
     * The Scroller's Y at the previous frame. Frames turn its absolute position into deltas, so
     * this must be reset to 0 whenever a scroll starts from 0.
     */
    private int lastScrollerY;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheelView);
        int textColor = a.getColor(R.styleable.wheelView_numTextColor, 0xff333333);
        // The default is 22sp in pixels; for example, 33 px on a 1.5-density screen at normal font
        // scale.
        textSize = a.getDimensionPixelSize(R.styleable.wheelView_numTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                        getResources().getDisplayMetrics()));
        a.recycle();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Rows other than the centre use the same colour with its alpha byte ANDed with 0x88. For
        // example, an opaque colour becomes alpha 0x88, so these rows look fainter than the bold
        // centre.
        textPaint.setColor(textColor & 0x88ffffff);
        valuePaint = new Paint(textPaint);
        valuePaint.setColor(textColor);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The label copies the bold centre paint at 60% size. It is left-aligned because it is
        // drawn starting just right of the value.
        labelPaint = new Paint(valuePaint);
        labelPaint.setTextSize(textSize * 0.6f);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        background = getResources().getDrawable(R.drawable.libview_bg_wheel);
        centerDrawable = getResources().getDrawable(R.drawable.libview_bg_wheel_val);

        gestureDetector = new GestureDetector(context, gestureListener);
        // A pause before dragging is then not taken as a long press, so slow drags still scroll.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }

    /**************** settings ****************/

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // keep the current item inside the new content
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // For example, item 9 with a new 5-item adapter becomes 4, and an empty or null adapter
        // gives 0. No change listener hears of this.
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        // A half-finished drag offset belongs to the old rows, so it is dropped.
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one row, since getItemHeight divides the height by this count.
        visibleItems = Math.max(count, 1);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        // The old scroller is stopped and the frame delta base is reset, since the new scroller
        // starts at position 0.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
        lastScrollerY = 0;
    }

    /** text drawn right of the current item */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public String getCurrentItemValue() {
        return adapter == null ? null : adapter.getItem(currentItem);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the content is ignored. Animated, the wheel rolls from the old item to
     * the new one; the current item changes at once either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        // Requests that are out of range, unchanged or made without an adapter return before any
        // listener hears of them.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()
                || index == currentItem) {
            return;
        }
        // During a user scroll no roll is started. The item just changes and the drag's offset
        // stays, so the finger keeps its grip.
        if (animated && !userScrolling) {
            int h = getItemHeight();
            // The rows start where they stood before the change. From item 2 to 5 with 100 px rows
            // the offset is -300, which puts item 5 three rows below centre; the scroller then
            // adds 300 to bring it up.
            float from = (currentItem - index) * (float) h;
            // The start is capped at visibleItems rows either way, so a far jump rolls at most
            // that far.
            float max = visibleItems * (float) h;
            offset = Math.max(-max, Math.min(max, from));
            scroller.forceFinished(true);
            lastScrollerY = 0;
            // Scrolling by -offset ends the roll at offset 0. userScrolling stays false, so the
            // animator only moves the offset and never changes items.
            scroller.startScroll(0, 0, 0, Math.round(-offset), SCROLL_DURATION);
            startAnimation();
        } else if (!userScrolling) {
            offset = 0;
        }
        setItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Duplicates are ignored, so each listener hears each change once.
        if (!changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        if (!scrollingListeners.contains(listener)) {
            scrollingListeners.add(listener);
        }
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /**************** scrolling ****************/

    private void setItem(int item) {
        int old = currentItem;
        currentItem = item;
        // Listeners are called on a copy, so one may add or remove listeners inside its callback.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, item);
        }
    }

    private int getItemHeight() {
        // The content height is split into visibleItems rows of at least 1 px; for example, 500 px
        // and 5 rows give 100. Before layout, when the height is 0, the default height stands in.
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return h > 0 ? Math.max(h / visibleItems, 1) : getDefaultItemHeight();
    }

    private int getDefaultItemHeight() {
        // For example, a 33 px text size gives 59 px rows.
        return Math.round(textSize * 1.8f);
    }

    /** moves the items up by d pixels, changing the current item as others reach the centre */
    private void doScroll(float d) {
        int count = adapter.getItemsCount();
        int h = getItemHeight();
        offset += d;
        // Whole rows of offset become item steps, rounding at half a row. With 100 px rows, item 3
        // at offset 40 plus d 30 reaches 70, which is one step: item 4 at offset -30, drawn 30 px
        // below centre.
        int steps = Math.round(offset / h);
        if (steps != 0) {
            int item = currentItem + steps;
            if (cyclic) {
                // Java's % can be negative, so a negative remainder is moved up by count; for
                // example, -1 with 10 items becomes 9.
                item %= count;
                if (item < 0) {
                    item += count;
                }
            } else if (item < 0) {
                // At either end the steps are cut to what reaches the end item. The rest of the
                // offset is kept and is then limited below.
                steps = -currentItem;
                item = 0;
            } else if (item >= count) {
                steps = count - 1 - currentItem;
                item = count - 1;
            }
            // Only the rows actually stepped come out of the offset, which keeps the item's drawn
            // position continuous.
            offset -= steps * h;
            // Wrapping can land on the same item, for example after a full turn, and that is not
            // reported as a change.
            if (item != currentItem) {
                setItem(item);
            }
        }
        if (!cyclic) {
            // the first and last items go no further than a third of an item past the centre
            if (currentItem == 0) {
                offset = Math.max(offset, -h / 3f);
            }
            // A one-item wheel is both first and last, so it moves at most a third of a row either
            // way.
            if (currentItem == count - 1) {
                offset = Math.min(offset, h / 3f);
            }
        }
        invalidate();
    }

    private void startScrolling() {
        // Listeners hear of a start once per scroll, however many drag events follow;
        // finishScrolling clears the flag.
        if (!userScrolling) {
            userScrolling = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** rolls the nearest item into the centre, then ends the scroll */
    private void justify() {
        // Only a user scroll is settled here. An animated setCurrentItem ends through the
        // animator.
        if (!userScrolling) {
            return;
        }
        // Less than a pixel off counts as settled, so no roll runs for a sub-pixel remainder.
        if (Math.abs(offset) < 1) {
            finishScrolling();
            return;
        }
        lastScrollerY = 0;
        // For example, offset 30 rolls -30 px over 400 ms and ends with the centred item in its
        // slot.
        scroller.startScroll(0, 0, 0, Math.round(-offset), SCROLL_DURATION);
        startAnimation();
    }

    private void finishScrolling() {
        // The scroller moves in whole pixels while the offset is a float, so any leftover fraction
        // is zeroed here.
        offset = 0;
        invalidate();
        if (userScrolling) {
            userScrolling = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    private void startAnimation() {
        // Any pending frame is removed first, so only one animator chain runs at a time.
        removeCallbacks(animator);
        postDelayed(animator, FRAME_DELAY);
    }

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances to the current time; each frame then works with the
            // change in Y since the previous frame.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            float d = y - lastScrollerY;
            lastScrollerY = y;
            // User scrolls go through doScroll, so items change as rows cross the centre. An
            // animated setCurrentItem has already changed the item and only moves the rows.
            if (userScrolling) {
                doScroll(d);
            } else {
                offset += d;
                invalidate();
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (userScrolling && Math.abs(offset) >= 1) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling or roll where it is.
            scroller.forceFinished(true);
            removeCallbacks(animator);
            // Outside a user scroll, an animated roll's remaining offset is dropped so the rows
            // snap to their slots. During a user scroll the offset stays, and a new drag continues
            // from it.
            if (!userScrolling) {
                offset = 0;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is positive when the finger moves up, which lifts the rows and brings
            // later items to the centre.
            doScroll(distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollerY = 0;
            // The velocity is negated to match doScroll's sign, where a finger moving up makes Y
            // grow. The limits are practically unbounded, leaving the ends to doScroll's clamping.
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2,
                    Integer.MAX_VALUE / 2);
            startAnimation();
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches but does nothing. This also keeps
        // doScroll from taking a remainder by a zero item count.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lift the detector handled was a fling, which settles when its animation ends. Any
        // other lift or cancel, such as after a drag or after a touch that stopped a fling, is
        // settled here.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**************** measuring and drawing ****************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // About 0.7 text sizes per character, with room for at least two. A 33 px text with
        // 2-character items needs 46 px, and the margin added below makes 79 px without padding.
        float width = textSize * 0.7f * Math.max(maxLength, 2);
        if (label != null) {
            // The label's own width is added, plus half a text size of gap.
            width += labelPaint.getTextSize() * 0.7f * label.length() + textSize / 2;
        }
        int w = (int) width + getPaddingLeft() + getPaddingRight() + (int) textSize;
        // The height asks for visibleItems default rows, for example 5 × 59 = 295 px. resolveSize
        // then yields to the parent's exact or at-most size.
        int h = getDefaultItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getItemHeight();
        // cy is the middle of the content area, and the centre band is one row high around it.
        int cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        background.setBounds(0, 0, w, getHeight());
        background.draw(canvas);
        centerDrawable.setBounds(0, cy - h / 2, w, cy + h / 2);
        centerDrawable.draw(canvas);
        // The backgrounds are drawn even when there is nothing to show.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        if (label != null) {
            // the value and its label are centred together
            cx -= (labelPaint.measureText(label) + textSize / 4) / 2;
        }
        // Dropping the baseline by 0.35 text sizes puts the text's middle roughly on the row's
        // centre line.
        float baseline = textSize * 0.35f;
        // One extra row is drawn beyond each half of the visible rows, so rows sliding in at the
        // edges appear: 5 visible rows draw i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // The double modulo keeps negative indexes in 0..count-1; for example, -2 with 10
                // items gives 8.
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            // Without wrapping, indexes past the ends rely on getItem returning null, as
            // StrericWheelAdapter does, and leave gaps.
            if (text == null) {
                continue;
            }
            // Each row sits i rows from the centre, moved up by the offset.
            float y = cy + i * h - offset + baseline;
            // The bold paint goes to the current item's row even while the offset moves it off
            // centre.
            canvas.drawText(text, cx, y, i == 0 ? valuePaint : textPaint);
        }
        if (label != null) {
            String value = adapter.getItem(currentItem);
            // The label stays fixed at the centre row. It starts a quarter of a text size right of
            // the current value's right edge.
            float x = cx + (value == null ? 0 : valuePaint.measureText(value) / 2) + textSize / 4;
            canvas.drawText(label, x, cy + baseline, labelPaint);
        }
    }
}
