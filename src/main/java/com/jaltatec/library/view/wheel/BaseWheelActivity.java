/*
 * Gives subclass activities a common way to drive a set of scroll wheels, where the subclass
 * supplies the wheel count, each wheel view and its string content, plus a single-value get and
 * set. showWheel walks every wheel index, configuring and showing the listed ones and hiding the
 * rest. Configuration sets visible items and cyclic mode, registers this activity as change and
 * scroll listener, and installs an adapter over the content. Value setters find a string's
 * position in a wheel's content and move the wheel there, either at once or animated after a
 * delay. Getters read the current item text and parse it as int or double.
 */
package com.jaltatec.library.view.wheel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

/**
 * 封装 滚轮 的 Activity，方便子类操作。 封装Wheel
 * 
 */
public abstract class BaseWheelActivity extends Activity implements
        OnWheelChangedListener, OnWheelScrollListener {

    private static final String TAG = "BaseWheelActivity";
    private static final int VISIBLE_ITEMS = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**************** 下面是 公开的方法 ****************/

    /** 获取当前滚轮选中的 字符串值 */
    protected abstract String getStringValue();

    protected int getIntValue() {
        // Throws NumberFormatException if the subclass value is not an integer string.
        return Integer.parseInt(getStringValue());
    }

    protected abstract void setStringValue(String value);

    protected void setIntValue(int value) {
        setStringValue(String.valueOf(value));
    }

    protected double getDoubleValue() {
        return Double.parseDouble(getStringValue());
    }

    protected void setDoubleValue(double value) {
        setStringValue(String.valueOf(value));
    }

    /**
     * Linear search over the wheel's content; the first equal entry wins for duplicates, and -1
     * means no match. The value must be non-null since equals is called on it.
     */
    private int getValueIndexOfContent(String value, int wheelIndex) {
        // 不存在的时候，返回 -1
        int indexOfContent = -1;
        final String[] content = getContent(wheelIndex);
        for (int i = 0; i < content.length; i++) {
            final String string = content[i];
            if (value.equals(string)) {
                indexOfContent = i;
                break;
            }
        }
        return indexOfContent;
    }

    protected void setStringValue(final String value, final int wheelIndex,
                                  boolean useDelay) {

        // The index is resolved now, against the content present at call time, not when the
        // delayed task runs.
        final int indexOfContent = getValueIndexOfContent(value, wheelIndex);
        Log.d(TAG, "indexOfContent= " + indexOfContent + ", wheel="
                + getWheel(wheelIndex));
        if (useDelay) {
            // scroll to the item with animation after a delay
            Handler animHandler = new Handler();
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWheel(wheelIndex).setCurrentItem(indexOfContent, true);
                }
            }, getAnimateDelayMills());
        } else
        // use this method for instant set without animate
        {
            getWheel(wheelIndex).setCurrentItem(indexOfContent);
        }
    }

    /**
     * @return the delay mills to animate the wheel , default is 250
     */
    protected int getAnimateDelayMills() {
        // Subclasses override this to change the 250 ms wait before the animated scroll.
        return 250;
    }

    protected void setIntValue(int value, int wheelIndex, boolean useDelay) {
        // The number must match a content entry exactly as text, for example 5 becomes "5", so an
        // entry "05" is not found.
        setStringValue(String.valueOf(value), wheelIndex, useDelay);
    }

    protected void setDoubleValue(double value, int wheelIndex, boolean useDelay) {
        // String.valueOf gives "2.0" for 2.0, so a content entry "2" would not match.
        setStringValue(String.valueOf(value), wheelIndex, useDelay);
    }

    /**
     * 决定是否滚轮 是否可以 回转，默认是 可以，就是 true
     * 
     * @return
     */
    protected boolean isCyclic() {
        return true;
    }

    /**
     * 决定是否 滚轮 的 切换 有动画 默认 有
     * 
     * @return
     */
    protected boolean isAnimated() {
        return true;
    }

    /**
     * 滚轮 显示 多少项 默认 7
     * 
     * @return
     */
    protected int getVisibleItems() {
        return VISIBLE_ITEMS;
    }

    private void initWheel(int wheelIndex) {
        WheelView wheel = getWheel(wheelIndex);
        String[] contents = getContent(wheelIndex);

        wheel.setVisibleItems(getVisibleItems());
        wheel.setCyclic(isCyclic());
        wheel.setInterpolator(new AnticipateOvershootInterpolator());

        // Scrolling listener
        wheel.addChangingListener(this);
        wheel.addScrollingListener(this);
        setWheelAdapter(wheel, contents);
    }

    /**
     * Only the adapter is replaced; visible items, cyclic mode and listeners stay as set before.
     */
    protected void setContent(String[] content, int wheelIndex) {
        WheelView wheel = getWheel(wheelIndex);
        setWheelAdapter(wheel, content);
    }

    private void setWheelAdapter(WheelView wheel, String[] strContents) {
        wheel.setAdapter(new StrericWheelAdapter(strContents));
    }

    protected abstract String[] getContent(int wheelIndex);

    protected abstract WheelView getWheel(int wheelIndex);

    protected abstract int getWheelCount();

    /**
     * Example: with three wheels, showWheel(0, 2) configures and shows wheels 0 and 2 and hides
     * wheel 1; indices outside 0 to count - 1 are ignored, and no arguments hides every wheel.
     */
    protected void showWheel(int... wheel) {
        for (int i = 0; i < getWheelCount(); i++) {
            if (isShowWhee(wheel, i)) {
                initWheel(i);
                showWheelOfIndex(i);
            } else {
                hideWheelOfIndex(i);
            }
        }
    }

    private void hideWheelOfIndex(int i) {
        hide(getWheel(i));
    }

    private void showWheelOfIndex(int i) {
        show(getWheel(i));
    }

    private boolean isShowWhee(int[] wheel, int i) {
        boolean isShowWhee = false;
        for (int item : wheel) {
            if (item == i) {
                isShowWhee = true;
                break;
            }
        }
        return isShowWhee;
    }

    private void show(WheelView wheel) {
        wheel.setVisibility(View.VISIBLE);
    }

    private void hide(WheelView wheel) {
        // GONE also frees the wheel's layout space, so visible wheels can take the room.
        wheel.setVisibility(View.GONE);

    }

    protected String getStringValue(int wheelIndex) {
        return getWheel(wheelIndex).getCurrentItemValue();
    }

    protected int getIntValue(int wheelIndex) {
        return Integer.parseInt(getStringValue(wheelIndex));
    }

    protected double getDoubleValue(int wheelIndex) {
        return Double.parseDouble(getStringValue(wheelIndex));
    }

    /**
     * @param label
     *            the string will set to wheel as above label
     * @param wheelIndex
     *            the index of wheel
     */
    protected void setLabel(String label, int wheelIndex) {
        getWheel(wheelIndex).setLabel(label);
    }

    /**
     * @param resId
     *            the resource id of labl string
     * @param wheelIndex
     *            the index of wheel. 0 based.
     */
    protected void setLabel(int resId, int wheelIndex) {
        // The label text is resolved from the resource id through the activity's resources.
        getWheel(wheelIndex).setLabel(getString(resId));
    }

    /********************* 下面是 滚轮的 三个接口实现 ****************************/
    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    /**
     * Listener callbacks are empty here; subclasses override them to react to wheel changes and
     * scrolling.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }
}
