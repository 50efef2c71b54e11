/*
 * Checks the pin and the overlay drawn around the current place on the Robolectric map, reading
 * the map's markers, circles and ground overlays through onMap and matching their toString forms.
 * One test puts the phone at a place through the shadow location service and cycles the overlay by
 * tapping the pin. The other fixes a stationary place and changes the distance unit and the
 * overlay while the map is open. The shadow canvas records every text drawn, which is how the ring
 * labels, drawn into bitmaps, are seen.
 */
package com.belronor.android.boating.ui;

import static com.belronor.android.testsupport.MapScreens.closeMaps;
import static com.belronor.android.testsupport.MapScreens.frames;
import static com.belronor.android.testsupport.MapScreens.googleMap;
import static com.belronor.android.testsupport.MapScreens.mapView;
import static com.belronor.android.testsupport.MapScreens.onMap;
import static com.belronor.android.testsupport.MapScreens.openMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.R;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.testsupport.ShadowXml;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location overlay of the map destination (1): the pin at the current place with the overlay
 * the map settings choose (nothing, distance rings or the compass) around it, a tap on the pin
 * moving on to the next one, and the rings labelled in the distance unit of the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class,
        shadows = { ShadowXml.class, LocationOverlayMapTest.TextRecordingCanvas.class })
public class LocationOverlayMapTest {

    @After
    public void tearDown() {
        // Only the maps are closed here; the static text list is cleared by the test that reads
        // it, before each read.
        closeMaps();
    }

    @Test
    public void tapsOnThePinCycleTheOverlayDrawnAtThePhonesPlace() {
        final LatLng place = new LatLng(41.5, -70.25);
        phoneAt(place);
        final SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so the compass has a source; the test later sends it a
        // heading through the shadow manager.
        final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        // The overlay is chosen before openMap, so the first frames show the pin alone.
        choose(WSILocationBasedOverlayFeature.NOTHING);
        final MasterActivity main = openMap();
        frames(500);
        final GoogleMap map = googleMap(main);

        // the phone's own place has the moving-location pin, and nothing around it
        assertEquals(1, onMap(map, "mMarkers").size());
        // The marker prints its position and its icon's resource id in hex, so the expected text
        // is built from place and the pinhead drawable the same way.
        assertTrue(describe(map, "mMarkers"), onMap(map, "mMarkers").get(0).toString().contains(
                "position=" + place + ", icon=BitmapDescriptor{resource 0x" + Integer.toHexString(R.drawable.pinhead)));
        assertEquals(0, onMap(map, "mCircles").size() + onMap(map, "mGroundOverlays").size());

        // From NOTHING each tap moves on: to COMPASS, then RINGS, then NOTHING again, as the three
        // taps check.
        tap(main, place);
        assertEquals(WSILocationBasedOverlayFeature.COMPASS, settings().getCurrentLocationBasedOverlayFeature());
        // the compass ring centred on the place and the cone turning about it
        final List<?> compass = onMap(map, "mGroundOverlays");
        assertEquals(describe(map, "mGroundOverlays"), 2, compass.size());
        // The ring must be the first ground overlay and the cone the second, both placed at the
        // pin's position.
        assertTrue(compass.get(0).toString(), compass.get(0).toString().startsWith("GroundOverlay{image=BitmapDescriptor{resource 0x"
                + Integer.toHexString(R.drawable.compassring) + "}, position=" + place));
        assertTrue(compass.get(1).toString(), compass.get(1).toString().startsWith("GroundOverlay{image=BitmapDescriptor{resource 0x"
                + Integer.toHexString(R.drawable.compasscone) + "}, position=" + place));
        assertEquals(0, onMap(map, "mCircles").size());
        // the cone points to the phone's heading
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[] { 90f, 0f, 0f }).build());
        // The event's first value, an azimuth of 90, turns the cone, the second overlay, to
        // bearing 90.0.
        assertTrue(describe(map, "mGroundOverlays"), onMap(map, "mGroundOverlays").get(1).toString().contains("bearing=90.0,"));

        tap(main, place);
        assertEquals(WSILocationBasedOverlayFeature.RINGS, settings().getCurrentLocationBasedOverlayFeature());
        // 20 and 50 miles, the shipped distance unit
        assertRings(map, place, 32000, 80000);
        // the compass is gone; the two ring labels are the ground overlays now
        assertEquals(describe(map, "mGroundOverlays"), 2, onMap(map, "mGroundOverlays").size());
        // Ring labels are bitmaps made at run time, so their descriptors print as bitmap rather
        // than a resource id like the compass images.
        assertTrue(describe(map, "mGroundOverlays"), onMap(map, "mGroundOverlays").get(0).toString()
                .startsWith("GroundOverlay{image=BitmapDescriptor{bitmap"));

        tap(main, place);
        assertEquals(WSILocationBasedOverlayFeature.NOTHING, settings().getCurrentLocationBasedOverlayFeature());
        assertEquals(1, onMap(map, "mMarkers").size());
        assertEquals(0, onMap(map, "mCircles").size() + onMap(map, "mGroundOverlays").size());
    }

    @Test
    public void ringsChosenInTheSettingsAreLabelledInTheDistanceUnit() {
        final LatLng boston = new LatLng(42.3601, -71.0589);
        // A stationary place rather than a phone fix, so the map shows the selected-place pin
        // checked below.
        app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(
                new Location("boston-ma", "Boston", "MA", "USA", "02110", boston.latitude, boston.longitude, false));
        choose(WSILocationBasedOverlayFeature.RINGS);
        final WSIMapMeasurementUnitsSettings units = app().getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIMapMeasurementUnitsSettings.class);
        // The unit is set before the map opens, so the first rings are already in kilometres.
        units.setCurrentDistanceUnits(DistanceUnit.KM);
        // TEXTS is static and collects every text any canvas draws, so it is cleared before each
        // read; the first checks use contains because other texts may be drawn while the map
        // opens.
        TextRecordingCanvas.TEXTS.clear();
        final MasterActivity main = openMap();
        frames(500);
        final GoogleMap map = googleMap(main);

        // a chosen place has the selected-place pin
        assertTrue(describe(map, "mMarkers"), onMap(map, "mMarkers").get(0).toString().contains(
                "icon=BitmapDescriptor{resource 0x" + Integer.toHexString(R.drawable.currently_selected_location)));
        // In kilometres the radii come out exact: 20 km is 20000 metres and 50 km is 50000.
        assertRings(map, boston, 20000, 50000);
        assertTrue(TextRecordingCanvas.TEXTS.toString(), TextRecordingCanvas.TEXTS.contains("20km"));
        assertTrue(TextRecordingCanvas.TEXTS.toString(), TextRecordingCanvas.TEXTS.contains("50km"));

        // another unit chosen while the map is open: the rings are measured and labelled in it
        TextRecordingCanvas.TEXTS.clear();
        units.setCurrentDistanceUnits(DistanceUnit.NMI);
        frames(100);
        // 20 nautical miles are 37040 metres and 50 are 92600, yet the circles must be 37000 and
        // 93000, so the radii are matched at whole thousands of metres.
        assertRings(map, boston, 37000, 93000);
        assertEquals(2, onMap(map, "mGroundOverlays").size());
        // After the clear, exactly the two new labels are expected, small ring first.
        assertEquals("[20nmi, 50nmi]", TextRecordingCanvas.TEXTS.toString());

        TextRecordingCanvas.TEXTS.clear();
        units.setCurrentDistanceUnits(DistanceUnit.MILES);
        frames(100);
        // 20 miles are about 32187 metres and 50 about 80467, matched again as 32000 and 80000.
        assertRings(map, boston, 32000, 80000);
        assertEquals("[20mi, 50mi]", TextRecordingCanvas.TEXTS.toString());

        // nothing chosen while the map is open: the rings go, the pin stays
        choose(WSILocationBasedOverlayFeature.NOTHING);
        frames(100);
        assertEquals(1, onMap(map, "mMarkers").size());
        // Back at NOTHING only the pin remains, as when the map opened with that choice.
        assertEquals(0, onMap(map, "mCircles").size() + onMap(map, "mGroundOverlays").size());
    }

    private static void assertRings(GoogleMap map, LatLng centre, int smallMeters, int largeMeters) {
        // The small ring must come first in the map's list, so this also fixes the order in which
        // the rings are added.
        final List<?> circles = onMap(map, "mCircles");
        assertEquals(circles.toString(), 2, circles.size());
        // The radius is printed as a double, so the int is cast to make 32000 read as 32000.0.
        assertTrue(circles.toString(), circles.get(0).toString().startsWith(
                "Circle{center=" + centre + ", radius=" + (double) smallMeters + ","));
        assertTrue(circles.toString(), circles.get(1).toString().startsWith(
                "Circle{center=" + centre + ", radius=" + (double) largeMeters + ","));
    }

    /** The phone's position, made the current place as the locations screen does. */
    private static void phoneAt(LatLng place) {
        // The order is kept: permission and an enabled GPS provider first, then the mobile
        // location made current, and only then a fix simulated.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final android.location.LocationManager phone = (android.location.LocationManager) app()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        app().getDataLayerAccessor().getLocationManager().setMobileLocationAsCurrent();
        final android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(place.latitude);
        fix.setLongitude(place.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(phone).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix before the map opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay chosen as the map settings screen stores it. */
    private static void choose(WSILocationBasedOverlayFeature feature) {
        final WSIMapLocationBasedOverlaySettings settings = settings();
        // Both flags are written every time: COMPASS sets only the compass, RINGS only the rings,
        // NOTHING clears both.
        settings.setCompassEnabled(feature == WSILocationBasedOverlayFeature.COMPASS);
        settings.setRingsOverlayEnabled(feature == WSILocationBasedOverlayFeature.RINGS);
    }

    /** A tap on the map view where the place is on screen, and the time a single tap takes. */
    private static void tap(MasterActivity main, LatLng place) {
        // The place's screen point is where the pin is drawn, so the tap lands on it.
        final Point point = googleMap(main).getProjection().toScreenLocation(place);
        final long time = SystemClock.uptimeMillis();
        final WSIMapView view = mapView(main);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // The up comes 50 ms after the down at the same point, a single short tap; the frames that
        // follow let the tap and the redraw run.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        frames(600);
    }

    private static String describe(GoogleMap map, String list) {
        return list + " " + onMap(map, list);
    }

    private static WSIMapLocationBasedOverlaySettings settings() {
        return app().getDataLayerAccessor().getSettingsManager().getSettings(WSIMapLocationBasedOverlaySettings.class);
    }

    private static BoatingApp app() {
        return (BoatingApp) RuntimeEnvironment.getApplication();
    }

    /** The legacy canvas, keeping the texts drawn (the ring labels are drawn into bitmaps). */
    @Implements(Canvas.class)
    public static class TextRecordingCanvas extends ShadowLegacyCanvas {

        /**
         * Static, so shared by every canvas and every test; the copy-on-write list lets the test
         * read it while drawing adds to it.
         */
        static final List<String> TEXTS = new CopyOnWriteArrayList<String>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // Recorded before the legacy drawing runs, so the text is kept whatever that drawing
            // does.
            TEXTS.add(text);
            super.drawText(text, x, y, paint);
        }
    }
}
