// Stand-in for the Google Analytics v2 SDK's com.google.analytics.tracking.android.ExceptionReporter:
// an uncaught-exception handler that records the crash on a Tracker as a fatal exception, then hands
// the exception on to the handler it replaced.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker mTracker;
	private final GAServiceManager mServiceManager;
	private final Thread.UncaughtExceptionHandler mOriginalHandler;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler originalHandler, Context context) {
		mTracker = tracker;
		mServiceManager = serviceManager;
		mOriginalHandler = originalHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		mTracker.sendException(throwable.getClass().getName() + " (@" + thread.getName() + ")", true);
		mServiceManager.dispatch();
		if (mOriginalHandler != null) {
			mOriginalHandler.uncaughtException(thread, throwable);
		}
	}
}
