/*
 * Checks that a GeoPolygonArea built from points on both sides of the 180th meridian reports a box
 * that wraps across it, and that the area and its bounds come back equal after a Parcel round trip
 * through CREATOR.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The extent of the GEO polygons (warnings, coastal zones, hurricane cones) the map matches taps
 * and visible regions against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class GeoPolygonAreaTest {

	@Test
	public void boundsCoverAPolygonAcrossThe180thMeridianAndSurviveAParcel() {
		final GeoPolygonArea area = new GeoPolygonArea();
		// addGeoPoint takes the longitude first.
		area.addGeoPoint(170d, 10d);
		area.addGeoPoint(-170d, 20d);
		area.addGeoPoint(175d, 15d);

		final LatLngBounds bounds = area.getBounds();
		// Southwest longitude 170 lies east of northeast longitude -170, so the box is the
		// 20-degree span through 180 rather than the 340-degree span through 0; that is why 179.5
		// is inside and 0 is not.
		assertEquals(new LatLng(10d, 170d), bounds.southwest);
		assertEquals(new LatLng(20d, -170d), bounds.northeast);
		assertTrue(bounds.contains(new LatLng(12d, 179.5d)));
		assertFalse(bounds.contains(new LatLng(12d, 0d)));

		final Parcel parcel = Parcel.obtain();
		area.writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so it is rewound before CREATOR reads.
		parcel.setDataPosition(0);
		final GeoPolygonArea restored = GeoPolygonArea.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(area, restored);
		assertEquals(bounds, restored.getBounds());
	}
}
