package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager placed inside another pager or scrolling parent. With setIsParent(true) it keeps its
 * parents from taking its touches, so its own swipes page it. With setIntercept(true) it takes
 * every touch from its pages (for instance while a menu covers them); when such a touch ends,
 * changeShow reports whether it was a slide. A touch that ends without moving past the touch slop
 * is reported as onSingleTouch.
 */
public class ChildViewPager extends ViewPager {
	private boolean isParent;
	private boolean intercept;
	private OnSingleTouchListener onSingleTouchListener;
	private float downX, downY;
	private final int touchSlop;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isParent && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			boolean slid = Math.abs(ev.getX() - downX) > touchSlop
					|| Math.abs(ev.getY() - downY) > touchSlop;
			if (onSingleTouchListener != null) {
				if (!slid) {
					onSingleTouchListener.onSingleTouch();
				}
				if (intercept) {
					onSingleTouchListener.changeShow(slid);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (intercept) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();

		/**
		 * Sent while the pager intercepts, at the end of each touch: true when it was a slide.
		 */
		void changeShow(boolean isCouldSlide);
	}
}
