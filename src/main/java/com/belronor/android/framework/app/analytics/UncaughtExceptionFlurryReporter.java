/*
 * Sends every uncaught exception to Flurry through the given FlurryAnalyticsProvider as one error.
 * It then passes the same thread and throwable to the handler that was the default when this
 * reporter was built. A failure while reporting is logged and swallowed, so the hand-over still
 * happens. With no earlier handler, reporting is all that happens.
 */
package com.belronor.android.framework.app.analytics;

import android.util.Log;

/**
 * Reports an uncaught exception to Flurry as an error, then hands it to the handler that was the
 * default before this one, so the process still dies as it would have.
 */
public class UncaughtExceptionFlurryReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = UncaughtExceptionFlurryReporter.class.getSimpleName();

    private static final String ERROR_ID = "Uncaught exception";

    private final FlurryAnalyticsProvider mFlurryProvider;

    /**
     * Taken when this reporter is made, which is just before it is installed as the default.
     */
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public UncaughtExceptionFlurryReporter(final FlurryAnalyticsProvider flurryProvider) {
        mFlurryProvider = flurryProvider;
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // RuntimeException is caught so that a failing report cannot stop the earlier handler from
        // running. An exception without a message is reported as, for example, "thread main:
        // null".
        try {
            // Example: a NullPointerException on thread "main" gives the message
            // "thread main: <exception message>" and the class "java.lang.NullPointerException".
            mFlurryProvider.onError(ERROR_ID, "thread " + thread.getName() + ": " + ex.getMessage(),
                    ex.getClass().getName());
        } catch (RuntimeException e) {
            Log.e(TAG, "uncaughtException :: failed to report to Flurry", e);
        }

        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }
}
