package com.elberio.cfeduplatform;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
