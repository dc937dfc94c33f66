package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells its listener when the soft keyboard shows or hides, judged from its
 * own height: a smaller height with the same width means the keyboard came up.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	private OnSizeChangedListenner onSizeChangedListenner;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner onSizeChangedListenner) {
		this.onSizeChangedListenner = onSizeChangedListenner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) and rotations (width changes) are not keyboard changes.
		if (onSizeChangedListenner != null && oldh != 0 && w == oldw && h != oldh) {
			onSizeChangedListenner.onSizeChange(h < oldh, oldh, h);
		}
	}

	public interface OnSizeChangedListenner {
		/**
		 * @param flag true when the keyboard was shown, false when it was hidden
		 * @param w the layout's height before the change
		 * @param h the layout's height after the change
		 */
		public void onSizeChange(boolean flag, int w, int h);
	}
}
