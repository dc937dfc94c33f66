/*
 * Stand-in for the LitePal ORM, which no registry serves: the application base class. It keeps
 * the running Application so that DataSupport (and callers) can reach it through getContext().
 * The instance is recorded in the constructor, because subclasses may override onCreate without
 * calling super.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
