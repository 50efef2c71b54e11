// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil. The Play
// services classes the app uses are all stand-ins in this source tree, so they are always present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Fixed; the SDK checks installed Play services.
		return ConnectionResult.SUCCESS;
	}
}
