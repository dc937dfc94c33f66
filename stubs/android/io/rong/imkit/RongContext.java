/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: the kit's process-wide Context,
 * a wrapper of the application context that RongIM.init receives.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        sInstance = new RongContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** Null before RongIM.init. */
    public static RongContext getInstance() {
        return sInstance;
    }
}
