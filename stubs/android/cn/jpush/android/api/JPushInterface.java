/*
 * Stand-in for the JPush push SDK, which no registry serves. Push is a device/cloud service that
 * this stand-in does not run: it names the broadcast actions and extras a push receiver handles
 * (values of this stand-in's own, under "cn.jpush.android.api.") and onResume/onPause only record
 * which activity is in the foreground.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static final String ACTION = "cn.jpush.android.api.action.";
    private static final String EXTRA = "cn.jpush.android.api.extra.";

    public static final String ACTION_REGISTRATION_ID = ACTION + "REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = ACTION + "MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = ACTION + "NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = ACTION + "NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = ACTION + "RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = ACTION + "CONNECTION_CHANGE";

    public static final String EXTRA_REGISTRATION_ID = EXTRA + "REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = EXTRA + "MESSAGE";
    public static final String EXTRA_EXTRA = EXTRA + "EXTRA";
    public static final String EXTRA_ALERT = EXTRA + "ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = EXTRA + "NOTIFICATION_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = EXTRA + "NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = EXTRA + "CONNECTION_CHANGE";

    // Class name of the activity last resumed and not yet paused, or null.
    private static String sResumed;

    public static synchronized void onResume(Context context) {
        sResumed = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(sResumed)) {
            sResumed = null;
        }
    }
}
