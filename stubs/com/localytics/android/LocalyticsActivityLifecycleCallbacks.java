// Stand-in for the Localytics SDK's com.localytics.android.LocalyticsActivityLifecycleCallbacks: opens
// a Localytics session while an activity of the app is resumed and closes it when it pauses.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	private final String mAppKey;

	/**
	 * The context is ignored here; the SDK's constructor uses it to set up Localytics.
	 */
	public LocalyticsActivityLifecycleCallbacks(Context context, String appKey) {
		mAppKey = appKey;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Localytics.openSession(mAppKey);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Localytics.closeSession();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
