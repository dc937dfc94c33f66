/*
 * Stand-in for the SlidingMenu library, which no registry serves: a FrameLayout whose first child
 * is the menu and whose last child is the content drawn over it. A fling to the right slides the
 * content aside by the menu's width and shows the menu (telling the open listener); a fling to the
 * left slides it back. The menu shows when it is visible and the content does not cover it (the
 * content is hidden or slid sideways).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	private OnOpenListener onOpenListener;
	private final GestureDetector gestures;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0) {
						showMenu();
					} else {
						showContent();
					}
				}
				return false;
			}
		});
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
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

	public void showMenu() {
		if (getChildCount() < 2 || isMenuShowing()) {
			return;
		}
		View menu = getChildAt(0);
		menu.setVisibility(VISIBLE);
		getChildAt(getChildCount() - 1).setTranslationX(Math.max(1, menu.getWidth()));
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (getChildCount() >= 2) {
			getChildAt(getChildCount() - 1).setTranslationX(0);
		}
	}

	/** Watches every touch for a horizontal fling; the children still get the events. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
