// Stand-in for bugly's crash report SDK. The real library (served only as an AAR) runs under
// Robolectric but uploads to its cloud, runs logcat, and on any uncaught exception of a thread
// ends the whole process after its report, so the host's tests can't run beside it. This keeps
// the settings and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	private static String appId;

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		CrashReport.appId = appId;
	}
}
