/*
 * Holds the app's custom permission name for push messages as a constant.
 */
package com.elberio.cfeduplatform;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elberio.cfeduplatform.permission.JPUSH_MESSAGE";
    }
}
