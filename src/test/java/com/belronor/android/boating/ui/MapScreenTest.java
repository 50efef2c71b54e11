/*
 * Checks the main activity's map screen against a local weather server, with Boston made the
 * current place before each test. Each test opens the map through the MapScreens helpers, then
 * acts on it by clicking a control, changing a setting, changing the current place or handing over
 * a weather report. It then advances frames and reads the GoogleMap camera, the map type or the
 * control bar views. tearDown closes the maps before it stops the server. report() fetches
 * Boston's report from the server and parses it into the WeatherInfo that the last test feeds to
 * the activity.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.belronor.android.testsupport.MapScreens.frames;
import static com.belronor.android.testsupport.MapScreens.googleMap;
import static com.belronor.android.testsupport.MapScreens.mapView;
import static com.belronor.android.testsupport.MapScreens.openMap;

import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.fragment.BoatingMapAuxiliaryFragment;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherResponseParser;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.MapScreens;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The map destination (1) of the main activity with the shipped configuration and the local
 * server: the map opens on the current place, its zoom buttons move the camera, the map type set
 * in the settings reaches the map, and the weather bar shows the place's weather.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class MapScreenTest {

    /**
     * Boston's coordinates, used both to build BOSTON and as the expected camera target; the
     * camera assertions accept a difference of up to 0.01 degrees.
     */
    private static final double LATITUDE = 42.3601;
    private static final double LONGITUDE = -71.0589;

    /**
     * Besides giving the camera its start, this place's id becomes part of the request path in
     * report(), so the report is always Boston's, whatever place is current.
     */
    private static final Location BOSTON = new Location("boston-ma", "Boston", "MA", "USA", "02110",
            LATITUDE, LONGITUDE, false);

    /**
     * A new server for every test; setUp starts it and tearDown stops it.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // The server's address is later read back through getBaseUrl() rather than written into
        // the test.
        mServer = new LocalServer(0);
        mServer.start();
        // The place is set before any test calls openMap, so the map starts out centred on Boston.
        app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(BOSTON);
    }

    @After
    public void tearDown() {
        // The maps are closed while the server is still running, and the server is stopped last.
        MapScreens.closeMaps();
        mServer.stop();
    }

    @Test
    public void mapDestinationOpensOnTheCurrentPlace() {
        final MasterActivity main = openMap();

        // The map fragment is looked up by its tag, and the instanceof check also fails if no
        // fragment carries that tag.
        final Fragment map = main.getSupportFragmentManager().findFragmentByTag("map_fragment");
        assertTrue(map instanceof BoatingMapAuxiliaryFragment);
        assertEquals(1, main.getScreenId());
        final View content = main.findViewById(R.id.map_fragment_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        // A positive height shows that the map view was laid out, not just added to the activity.
        assertTrue(mapView(main).getHeight() > 0);

        final CameraPosition camera = googleMap(main).getCameraPosition();
        assertEquals(LATITUDE, camera.target.latitude, 0.01);
        assertEquals(LONGITUDE, camera.target.longitude, 0.01);
    }

    @Test
    public void anotherCurrentPlaceMovesTheOpenMapThere() {
        final MasterActivity main = openMap();

        // The current place changes while the map is open, and the map is not reopened;
        // frames(500) gives the camera time to move before it is read.
        app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(
                new Location("miami-fl", "Miami", "FL", "USA", "33101", 25.7617, -80.1918, false));
        frames(500);

        final CameraPosition camera = googleMap(main).getCameraPosition();
        assertEquals(25.7617, camera.target.latitude, 0.01);
        assertEquals(-80.1918, camera.target.longitude, 0.01);
    }

    @Test
    public void zoomButtonsZoomTheCameraInAndOut() {
        final MasterActivity main = openMap();
        final View zoomControls = main.findViewById(R.id.zoom_controls);
        // The starting zoom z is read first, so each check is relative to it: one zoom-in gives
        // z+1, and then two zoom-outs give z+1-2 = z-1.
        final float zoom = googleMap(main).getCameraPosition().zoom;

        zoomControls.findViewById(R.id.zoom_in_btn).performClick();
        frames(500);
        assertEquals(zoom + 1, googleMap(main).getCameraPosition().zoom, 0.001);
        // Zooming must leave the target where it was, so the latitude still matches Boston.
        assertEquals(LATITUDE, googleMap(main).getCameraPosition().target.latitude, 0.01);

        zoomControls.findViewById(R.id.zoom_out_btn).performClick();
        frames(500);
        zoomControls.findViewById(R.id.zoom_out_btn).performClick();
        frames(500);
        assertEquals(zoom - 1, googleMap(main).getCameraPosition().zoom, 0.001);
    }

    @Test
    public void controlBarShowsTheLegendAndLoopsTheLayer() {
        final MasterActivity main = openMap();
        final View bar = main.findViewById(R.id.map_control_bar);
        final View legend = main.findViewById(R.id.legend_image);
        final View legendButton = bar.findViewById(R.id.map_control_bar_legend_button);
        // The raster layer settings object is read directly, so the loop button's effect is
        // checked in the stored display mode and not on the map.
        final WSIMapRasterLayerOverlaySettings layers = app().getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIMapRasterLayerOverlaySettings.class);
        // the shipped first layer has a legend and loops
        assertEquals(View.VISIBLE, legendButton.getVisibility());
        // At the start the legend is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, legend.getVisibility());

        legendButton.performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        // The landscape copy of the control bar shows its legend button as selected too, so the
        // selection is kept on both bars.
        assertTrue(main.findViewById(R.id.map_control_bar_landscape)
                .findViewById(R.id.map_control_bar_legend_button).isSelected());

        // The loop button toggles the mode: the first click gives LOOPING and the second gives
        // STATIC again, each after frames(100).
        bar.findViewById(R.id.map_control_bar_loop_button).performClick();
        frames(100);
        assertEquals(LayerDataDisplayMode.LOOPING, layers.getCurrentLayerDataDisplayMode());
        bar.findViewById(R.id.map_control_bar_loop_button).performClick();
        frames(100);
        assertEquals(LayerDataDisplayMode.STATIC, layers.getCurrentLayerDataDisplayMode());

        // another screen and back: the legend choice is kept
        main.getNavigator().navigateTo(9);
        // Once the navigator has gone to the other destination, the map content is GONE.
        frames(200);
        assertEquals(View.GONE, main.findViewById(R.id.map_fragment_content).getVisibility());
        main.getNavigator().navigateTo(1);
        frames(200);
        // The view references taken before leaving are checked again, so the same legend and
        // button must keep the shown and selected state after returning to destination 1.
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertTrue(legendButton.isSelected());
    }

    @Test
    public void mapTypeSetInTheSettingsReachesTheMap() {
        // The map reads the same settings object that the settings screen writes through
        // setMapViewType.
        final WSIMapSkinSettings skinSettings = app().getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIMapSkinSettings.class);
        // chosen before the map opens
        skinSettings.setMapViewType(WSIMapType.TERRAIN);
        // TERRAIN is set before openMap, so the map's first type must come from the stored
        // setting.
        final MasterActivity main = openMap();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, googleMap(main).getMapType());

        // chosen while it is open, as the map settings screen stores it
        skinSettings.setMapViewType(WSIMapType.SATELLITE);
        // Each WSIMapType is expected to appear as the matching GoogleMap constant after
        // frames(100): TERRAIN as MAP_TYPE_TERRAIN, SATELLITE as MAP_TYPE_SATELLITE and NONE as
        // MAP_TYPE_NONE.
        frames(100);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap(main).getMapType());
        skinSettings.setMapViewType(WSIMapType.NONE);
        frames(100);
        assertEquals(GoogleMap.MAP_TYPE_NONE, googleMap(main).getMapType());
    }

    @Test
    public void weatherBarShowsThePlacesWeatherFromTheServer() throws Exception {
        final MasterActivity main = openMap();
        final TextView temperature = (TextView) main.findViewById(
                R.id.map_control_bar_current_day_summary_temperature);
        final TextView nextHours = (TextView) main.findViewById(R.id.map_control_bar_six_hour_forecast_value);

        // the place's report reaches the main activity as the weather provider hands it over
        final WeatherInfo report = report();
        // The parsed report goes straight to onWeatherInfoUpdated, so the test does not wait for
        // the app's own weather request.
        main.onWeatherInfoUpdated(report);
        frames(100);

        // The expected text follows whatever temperature unit is set, so the test holds for either
        // unit: with Celsius and a report temperature of 20, the bar must read 20 followed by the
        // degree sign string.
        final boolean celsius = app().getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentTemperatureUnits() == TemperatureUnit.C;
        final int temp = celsius ? report.getCurrentForecastObs().getTempC() : report.getCurrentForecastObs().getTempF();
        assertEquals(temp + main.getString(R.string.degree_sign), temperature.getText().toString());

        final DailyForecast today = report.getDailyForecast(1);
        final String shown = nextHours.getText().toString().trim();
        // The shown text is the failure message, and the test accepts either the day phrase or the
        // night phrase of the daily forecast, each in the unit chosen above.
        assertTrue(shown, shown.length() > 0);
        assertTrue(shown, shown.equals(celsius ? today.getPhraseDayC() : today.getPhraseDayF())
                || shown.equals(celsius ? today.getPhraseNightC() : today.getPhraseNightF()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_control_bar_six_hour_forecast_label).getVisibility());
    }

    private WeatherInfo report() throws Exception {
        final WeatherInfo info = new WeatherInfo();
        Xml.parse(ServerConnectivityUtils.loadResourceAsString(mServer.getBaseUrl()
                + "/services/200904-01/boating/Weather/Report/" + BOSTON.getId() + "?filter=1,2,3,4,10,9", "UTF-8"),
                new WeatherResponseParser(info, null));
        return info;
    }

    private static BoatingApp app() {
        return (BoatingApp) RuntimeEnvironment.getApplication();
    }
}
