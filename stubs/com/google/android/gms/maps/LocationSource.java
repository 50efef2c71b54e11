// Stand-in for the Google Maps Android API's com.google.android.gms.maps.LocationSource: where the
// map's my-location layer takes the user's position from. The map activates the source while the
// layer is enabled and the map view resumed, and deactivates it otherwise.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
