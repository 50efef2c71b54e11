package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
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
 * The distances the map's ring labels and the sweeping radar are sized by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WSIMapMercatorProjectionUtilsTest {

	private static final double EARTH_RADIUS_METERS = 6371008.8d;

	@Test
	public void pixelsSpanTheMercatorGroundResolutionOfTheLatitude() {
		final MapView mapView = new MapView(RuntimeEnvironment.getApplication());
		mapView.onCreate(null);
		mapView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 400, 400);
		final GoogleMap map = mapView.getMap();
		final float density = mapView.getResources().getDisplayMetrics().density;
		// At zoom 10 the world is 256 dp * 2^10 wide, so a pixel spans the parallel's length over that.
		final double worldPixels = 256d * density * 1024d;
		for (double latitude : new double[] {0d, 60d}) {
			final LatLng position = new LatLng(latitude, 10d);
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 10f, 0f, 0f)));
			final double expected = 100d * 2d * Math.PI * EARTH_RADIUS_METERS * Math.cos(Math.toRadians(latitude)) / worldPixels;
			assertEquals(expected, WSIMapMercatorProjectionUtils.getMetersFromPixels(100, map.getProjection(), position),
					expected * 0.001d);
		}
	}

	@Test
	public void offsetPointsLieTheGivenMetersAway() {
		// One degree of latitude is 2 pi R / 360 meters; east of the 60th parallel a degree of
		// longitude is half as long.
		final double degreeMeters = 2d * Math.PI * EARTH_RADIUS_METERS / 360d;
		final LatLng north = WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(new LatLng(60d, 10d), degreeMeters, 0d);
		assertEquals(61d, north.latitude, 1e-9);
		assertEquals(10d, north.longitude, 1e-9);
		final LatLng west = WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(new LatLng(60d, 10d), 0d, -degreeMeters);
		assertEquals(60d, west.latitude, 1e-9);
		assertEquals(8d, west.longitude, 1e-6);
	}
}
