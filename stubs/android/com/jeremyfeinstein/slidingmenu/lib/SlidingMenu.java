/*
 * Stand-in for the SlidingMenu library, which no registry serves. The app only keeps a
 * SlidingMenu field and asks isMenuShowing(), so this is just the layout: a FrameLayout whose
 * first child is the menu and whose last child is the content drawn over it. The menu shows
 * when it is visible and the content does not cover it (the content is hidden or slid sideways).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMenuShowing() {
		if (getChildCount() < 2) {
			return false;
		}
		View menu = getChildAt(0);
		View content = getChildAt(getChildCount() - 1);
		return menu.getVisibility() == VISIBLE
				&& (content.getVisibility() != VISIBLE || content.getTranslationX() != 0);
	}
}
