/*
 * Copies AppConfigInfo.DEBUG into FragmentManagerImpl.DEBUG on each call, so a later change to the
 * app's flag reaches the fragment manager only when this is called again.
 */
package android.support.v4.app;

import com.belronor.android.framework.app.settings.AppConfigInfo;

/**
 * Lives in the support library's package to reach the fragment manager's package private debug
 * flag, which turns on its logging of fragment transactions and state changes.
 */
public final class FragmentManagerHelper {

	private FragmentManagerHelper() {
	}

	/**
	 * Makes the fragment manager log exactly when the application is in debug state.
	 */
	public static void updateFragmentManagerDebug() {
		FragmentManagerImpl.DEBUG = AppConfigInfo.DEBUG;
	}
}
