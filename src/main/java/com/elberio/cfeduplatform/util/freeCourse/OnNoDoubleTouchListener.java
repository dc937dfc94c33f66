/*
 * Subclasses call isTimeEnabled from onTouch to accept a touch only after 2000 ms since the last
 * accepted one. Its static timestamp is separate from the click listener's timestamp.
 */
package com.elberio.cfeduplatform.util.freeCourse;

import android.view.View;

/**
 * @Descripton:点击监听器 ontouch时间间隔
 */
public abstract class OnNoDoubleTouchListener implements View.OnTouchListener {
	private static final long MIN_CLICK_INTERVAL = 2000L;

	private static long lastTimeMillis;

	protected boolean isTimeEnabled() {
		long currentTimeMillis = System.currentTimeMillis();
		// The first call always passes, because the timestamp starts at zero.
		if (currentTimeMillis - lastTimeMillis > MIN_CLICK_INTERVAL) {
			lastTimeMillis = currentTimeMillis;
			return true;
		}
		return false;
	}

}
