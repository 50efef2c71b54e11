package com.belronor.android.boating;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
