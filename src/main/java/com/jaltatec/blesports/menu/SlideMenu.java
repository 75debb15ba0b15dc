/*
 * Lays out a menu and a main screen side by side and shows one or the other by scrolling the whole
 * group horizontally. onMeasure sizes the menu to 80% of the width and the main screen to the full
 * width. onLayout places the main screen to the right of the menu and snaps the scroll to match
 * mainScreenShowing. openMenu and closeMenu animate the scroll between 0 and menuWidth.
 */
package com.jaltatec.blesports.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 侧滑菜单: the first child is the menu (menu_left), the second the main screen
 * (main_container). The main screen covers the menu and slides right by the menu's width to show
 * it.
 */
public class SlideMenu extends ViewGroup {
	/** The menu takes this part of the width; the rest of the main screen stays in sight. */
	private static final float MENU_WIDTH_RATIO = 0.8f;

	private static final int SLIDE_MILLIS = 250;

	private int menuWidth;

	private boolean mainScreenShowing = true;

	private ValueAnimator slide;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// For example, a width of 1080 px gives a menuWidth of 864; at scroll 0 the menu fills
		// 0-864 and the left 216 px of the main screen show beside it.
		menuWidth = (int) (width * MENU_WIDTH_RATIO);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), exactHeight);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(0, 0, menuWidth, b - t);
		getChildAt(1).layout(menuWidth, 0, menuWidth + r - l, b - t);
		// Skipped while a slide runs, so a relayout in the middle of an animation does not jump to
		// the end position.
		if (slide == null || !slide.isRunning()) {
			scrollTo(mainScreenShowing ? menuWidth : 0, 0);
		}
	}

	public boolean isMainScreenShowing() {
		return mainScreenShowing;
	}

	public void openMenu() {
		mainScreenShowing = false;
		slideTo(0);
	}

	public void closeMenu() {
		mainScreenShowing = true;
		slideTo(menuWidth);
	}

	private void slideTo(int x) {
		if (slide != null) {
			// Cancelling first keeps two animators from scrolling at once; starting from
			// getScrollX lets a reversed slide continue from where it stands.
			slide.cancel();
		}
		slide = ValueAnimator.ofInt(getScrollX(), x);
		slide.setDuration(SLIDE_MILLIS);
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		slide.start();
	}
}
