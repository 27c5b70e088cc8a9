package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry here): a menu panel beside the
 * content, toggled, opened or closed, with the members SlidingLoader calls. Attached to the window,
 * it takes the window's content (title bar included) as the layer above and shows the menu behind
 * it; opening slides the content right so that behindOffset pixels of it stay visible. With
 * TOUCHMODE_MARGIN a swipe right from the left margin opens the menu; a tap on the visible content
 * closes it. Only the left mode exists and the panel does not animate, so mode, shadow width, fade
 * degree and scroll scale are accepted and have nothing to act on.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;

	private View behind;
	private View above;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean open;
	private float downX = -1;
	private int margin;

	public SlidingMenu(Context context) {
		super(context);
		margin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
	}

	public void setShadowWidth(int width) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/**
	 * Moves the window's content into this view and puts this view into the window.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		above = decor.getChildAt(0);
		decor.removeView(above);
		addView(above);
		decor.addView(this, 0);
	}

	public void setMenu(int layoutResId) {
		if (behind != null)
			removeView(behind);
		behind = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, 0);
	}

	public boolean isOpen() {
		return open;
	}

	public void toggle() {
		if (open)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		open = true;
		behind.setVisibility(View.VISIBLE);
		requestLayout();
	}

	public void showContent() {
		open = false;
		behind.setVisibility(View.INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int menuWidth = Math.max(0, width - behindOffset);
		if (behind != null) {
			behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			behind.layout(0, 0, menuWidth, b - t);
		}
		if (above != null) {
			above.layout(0, 0, width, b - t);
			above.setTranslationX(open ? menuWidth : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float menuWidth = getWidth() - behindOffset;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			boolean inMargin = !open && touchModeAbove == TOUCHMODE_MARGIN && x < margin;
			downX = inMargin || (open && x >= menuWidth) ? x : -1;
			return open && x >= menuWidth;
		case MotionEvent.ACTION_MOVE:
			return !open && downX >= 0 && x - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (downX < 0)
			return false;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (open)
				showContent();
			else if (ev.getX() - downX > margin)
				showMenu();
			downX = -1;
		}
		return true;
	}
}
