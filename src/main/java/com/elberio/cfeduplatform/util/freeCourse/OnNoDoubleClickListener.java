/*
 * Subclasses call isTimeEnabled from onClick to accept a click only when more than 2000 ms have
 * passed since the last accepted click. The static timestamp is shared by every instance.
 */
package com.elberio.cfeduplatform.util.freeCourse;

import android.view.View;

/**
 * @Descripton:点击监听器 onclick时间间隔
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 2000L;

	private static long lastTimeMillis;

	protected boolean isTimeEnabled() {
		long currentTimeMillis = System.currentTimeMillis();
		// Rejected clicks do not move the timestamp.
		if (currentTimeMillis - lastTimeMillis > MIN_CLICK_INTERVAL) {
			lastTimeMillis = currentTimeMillis;
			return true;
		}
		return false;
	}

}
