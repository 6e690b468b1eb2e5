/* Stand-in for the SlidingMenu UI library: a FrameLayout that takes an activity's content in as its
 * "above" layer and puts a menu layout in a "behind" layer at the left. showMenu() slides the content
 * right by the behind width and shows the menu; showContent() slides it back and hides the menu.
 * Dragging, shadow and fade are left out: their setters do nothing. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindWidth;
	private boolean menuShowing;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		// INVISIBLE rather than GONE, so the menu is still measured while closed.
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		above = new FrameLayout(activity);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu is always at the left, touched anywhere: mode and touch mode change nothing. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	/** No shadow or fade is drawn. */
	public void setShadowWidthRes(int dimenRes) {
	}

	public void setShadowDrawable(int drawableRes) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindWidth(int px) {
		behindWidth = px;
		if (px > 0) {
			ViewGroup.LayoutParams lp = behind.getLayoutParams();
			lp.width = px;
			behind.setLayoutParams(lp);
		}
		if (menuShowing) {
			above.setTranslationX(openWidth());
		}
	}

	/** Moves the activity's content views out of android.R.id.content into this view, and puts this view there. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored, so content views are always moved; in the library SLIDING_WINDOW
		// takes the window's decor instead.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child, child.getLayoutParams());
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		behind.bringToFront();
		// Jumps at once; the library animates the slide.
		above.setTranslationX(openWidth());
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		above.bringToFront();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** The width the content slides by: behindWidth, or the menu's own width when that is not set. */
	private int openWidth() {
		if (behindWidth > 0) {
			return behindWidth;
		}
		if (behind.getMeasuredWidth() <= 0) {
			int screen = getResources().getDisplayMetrics().widthPixels;
			behind.measure(MeasureSpec.makeMeasureSpec(screen, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return behind.getMeasuredWidth();
	}
}
