package com.elberio.cfeduplatform.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens: BaseActivity adds itself in onCreate and takes itself off in
 * onDestroy, so finishAllActivity can close every screen at logout.
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getActivityManager() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Takes activity off the stack and finishes it unless it is already finishing.
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null && activities.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public synchronized void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * The newest open screen of class cls, or null when none is on the stack.
	 */
	public synchronized Activity isContained(Class<?> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass() == cls) {
				return activities.get(i);
			}
		}
		return null;
	}
}
