/*
 * Checks the map options and UI settings that sit between the app and the Google map. Options must
 * survive a round trip through a Parcel, keeping unset switches unset. Map types must convert both
 * ways, with unknown values read as NORMAL. The all-gestures switch must drive the Google map's
 * own UI settings.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The map's start options and UI switches as the map view hands them to the Google map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WSIMapOptionsTest {

	@Test
	public void optionsComeBackFromAParcelWithTheirMapTypeCameraAndGestures() {
		// A camera at 41.5 N, 70.25 W, zoom 7, with no tilt or bearing.
		final CameraPosition camera = new CameraPosition(new LatLng(41.5d, -70.25d), 7f, 0f, 0f);
		final WSIMapOptions options = new WSIMapOptions().mapType(WSIMapType.TERRAIN).camera(camera)
				.scrollGesturesEnabled(false);
		final Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(options, 0);
		// The parcel must be rewound after writing, or the read would start past the written data.
		parcel.setDataPosition(0);
		final WSIMapOptions restored = parcel.readParcelable(WSIMapOptions.class.getClassLoader());
		parcel.recycle();

		assertEquals(WSIMapType.TERRAIN, restored.getMapType());
		assertEquals(camera.target, restored.getCamera().target);
		assertEquals(7f, restored.getCamera().zoom, 0f);
		assertEquals(Boolean.FALSE, restored.getScrollGesturesEnabled());
		// A switch never set comes back null, so unset stays distinct from false after the round
		// trip.
		assertNull(restored.getZoomGesturesEnabled());
	}

	@Test
	public void mapTypesGoBothWaysAndUnknownGoogleTypesReadAsNormal() {
		// Every map type must come back from its own Google map type value.
		for (WSIMapType type : WSIMapType.values()) {
			assertEquals(type, WSIMapType.fromGoogleMapViewType(type.getGoogleMapViewType()));
		}
		// The value 99 is not a Google map type, and the name globe matches no type; both fall
		// back to NORMAL.
		assertEquals(WSIMapType.NORMAL, WSIMapType.fromGoogleMapViewType(99));
		assertEquals(WSIMapType.HYBRID, WSIMapType.fromName("hybrid"));
		assertEquals(WSIMapType.NORMAL, WSIMapType.fromName("globe"));
	}

	@Test
	public void allGesturesSwitchesScrollAndZoomTogether() {
		final MapView mapView = new MapView(RuntimeEnvironment.getApplication(),
				new WSIMapOptions().getGoogleMapOptions());
		// onCreate is called before getMap so the map exists.
		mapView.onCreate(null);
		final GoogleMap map = mapView.getMap();
		final WSIMapUISettingsImpl settings = new WSIMapUISettingsImpl(map.getUiSettings());

		// Turning all gestures off turns off both scroll and zoom.
		settings.setAllGesturesEnabled(false);
		assertFalse(settings.isScrollGesturesEnabled());
		assertFalse(settings.isZoomGesturesEnabled());
		// A single switch can be turned back on afterwards without touching the others. The Google
		// UI settings show zoom on and scroll still off.
		settings.setZoomGesturesEnabled(true);
		assertTrue(map.getUiSettings().isZoomGesturesEnabled());
		assertFalse(map.getUiSettings().isScrollGesturesEnabled());
	}
}
