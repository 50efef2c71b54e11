// Stand-in for the Google Maps Android API's com.google.android.gms.maps.MapsInitializer. The maps
// classes here are plain Java in the app's own class path, so there is nothing to load: it reports
// success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		// Always success; the library can report missing services.
		return ConnectionResult.SUCCESS;
	}
}
