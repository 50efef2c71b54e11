/*
 * setUp builds the settings manager the way the app's start would, and each test then reads one
 * settings class from it with getSettings and checks it against the shipped files. The order in
 * setUp matters: the debug flags and the stationless StationConfig are set before the manager is
 * created and initialised. The log is cleared just before parsing, so the error test sees only
 * what parsing logged. ShadowXml is installed for every test through the class's Config. The
 * application is SettingsTestApp, so nothing from the real start interferes with the manager built
 * here.
 */
package com.belronor.android.framework.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Log;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.settings.BoatingAppSettingsManagerFactory;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.services.WSIAppServicesSettings;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.settings.ui.Tab;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysGroup;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.belronor.android.testsupport.ShadowXml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The settings manager the app builds at start parses the configuration files that ship with
 * the app (maplayers_config, app_config, skin) and every screen reads its settings from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShippedConfigurationTest.SettingsTestApp.class, shadows = ShadowXml.class)
public class ShippedConfigurationTest {

	/**
	 * The app without its start sequence, so that the test builds the settings manager itself.
	 */
	public static class SettingsTestApp extends BoatingApp {
		/**
		 * super.onCreate() is not called either, so nothing BoatingApp does at creation runs
		 * before setUp.
		 */
		@Override
		public void onCreate() {
			// The start sequence is not run.
		}
	}

	/**
	 * JUnit creates a new test instance for each test and runs setUp each time, so every test gets
	 * a freshly parsed manager.
	 */
	private WSIAppSettingsManager mSettingsManager;

	@Before
	public void setUp() {
		// Parse failures are logged only in debug builds.
		MapConfigInfo.DEBUG = true;
		// Both flags are set before parsing; without them parse failures would not reach the log,
		// and parsesTheShippedFilesWithoutError would pass with nothing to check. They are static,
		// so they stay set for later tests in the same JVM.
		AppConfigInfo.DEBUG = true;
		// The cast holds because the class's Config names SettingsTestApp as the application.
		final SettingsTestApp app = (SettingsTestApp) RuntimeEnvironment.getApplication();
		// Stationless, as R.string.station_set is empty: the plain app_config and skin are used.
		((WSIApp) app).setStationConfig(new StationConfig(app));
		// Clearing here drops anything logged while the app and station config were set up, so
		// only messages from building and initialising the manager are inspected.
		ShadowLog.clear();
		// Built and initialised in the same order ShippedSettings.create uses, so these tests and
		// tests using that helper see the same settings.
		mSettingsManager = BoatingAppSettingsManagerFactory.createSettingsManager(app);
		mSettingsManager.init();
	}

	@Test
	public void parsesTheShippedFilesWithoutError() {
		// Warnings and errors are collected as text, tag and message plus any throwable, so a
		// failure prints each problem.
		final List<String> errors = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Log.WARN is 5; ERROR (6) and ASSERT (7) pass too, while DEBUG and INFO are ignored.
			if (item.type >= Log.WARN) {
				errors.add(item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
			}
		}
		// Comparing with an empty list, not asserting isEmpty, makes the failure message show the
		// collected entries.
		assertEquals(new ArrayList<String>(), errors);
	}

	@Test
	public void unitsAreEnglish() {
		// Each unit is checked on its own, so a config that sets the ENGLISH system but overrides
		// one unit would still fail.
		final WSIMapMeasurementUnitsSettings units = mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
		assertEquals(MeasurementUnitsSystem.ENGLISH, units.getCurrentMeasurementUnits());
		assertEquals(TemperatureUnit.F, units.getCurrentTemperatureUnits());
		assertEquals(SpeedUnit.MPH, units.getCurrentSpeedUnits());
		assertEquals(DistanceUnit.MILES, units.getCurrentDistanceUnits());
		assertEquals(HeightUnit.FEET, units.getCurrentHeightUnits());
		assertEquals(PressureUnit.INCHES, units.getCurrentPressureUnits());
	}

	@Test
	public void tabsAreTheMainScreenDestinations() {
		final WSIAppUiSettings ui = mSettingsManager.getSettings(WSIAppUiSettings.class);
		final List<Integer> ids = new ArrayList<Integer>();
		// Tabs are read in the order getTabs returns them, which is the order the IDs are compared
		// in.
		for (Tab tab : ui.getTabs().getTabs()) {
			ids.add(tab.getId());
		}
		// A list comparison, so reordering the tabs in app_config fails the test just as dropping
		// one would.
		assertEquals(Arrays.asList(1, 14, 3, 2, 15, 4, 5, 10, 9, 6), ids);
		// the alerts tab turns alert data on
		assertTrue(ui.isDisplayAlertData());
		// Tab 10 is the RSS tab; its parameters are read by name from the tab's parameter set.
		final Tab rss = ui.getTabs().getTabById(10);
		assertEquals("http://localhost:8089/rss", rss.getParameter("URL"));
		// Parameter values come back as strings, so NumberOfLines is compared with "4", not 4.
		assertEquals("4", rss.getParameter("NumberOfLines"));
		assertEquals("http://localhost:8089/web", ui.getTabs().getTabById(9).getParameter("URL"));
		assertEquals("Map", ui.getTabs().getTabById(1).getTitle());
	}

	@Test
	public void rasterLayersComeFromTheLayerDefinitions() {
		final WSIMapRasterLayerOverlaySettings raster = mSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
		// The key set is copied into a list and compared in order, so the test relies on
		// getMapLayers keeping the configured order, with NONE first.
		assertEquals(Arrays.asList("NONE", "Radar", "Satellite", "WindSpeed", "SeaSurfaceTemperature", "BostonRadar"),
				new ArrayList<String>(raster.getMapLayers().keySet()));
		// Both lists must stay empty for the shipped files; any entry here fails the test.
		assertTrue(raster.getUnidentifiableMapLayers().isEmpty());
		assertTrue(raster.getBasemapLayers().isEmpty());

		final Layer radar = raster.getMapLayers().get("Radar");
		assertEquals("Radar", radar.getName());
		// 5 * 60 * 1000 = 300000 ms, a five-minute polling interval.
		assertEquals(5 * 60 * 1000L, radar.getPollingInMilliseconds());
		// The transparency is checked through getTransparencyValue, as the plain number 30.
		assertEquals(30, radar.getTransparency().getTransparencyValue());
		assertTrue(radar.isShowLoop());
		assertTrue(radar.isFutureLayerSupported());
		assertFalse(raster.getMapLayers().get("Satellite").isFutureLayerSupported());
		// one radar layer has a sweep arm
		assertFalse(radar.isSweepingRadarEnabled());
		// The sweep arm is set per layer: Radar has it off and BostonRadar has it on.
		assertTrue(raster.getMapLayers().get("BostonRadar").isSweepingRadarEnabled());
		// the first configured layer is current until the user picks one
		assertEquals(radar, raster.getCurrentMapLayer());
		assertTrue(raster.isPastFutureLoopingFeatureEnabled());
		// containsAll rather than equals, so the provider may list more layer IDs than these
		// three.
		assertTrue(raster.getConfiguredDataProviderLayerIDs(OverlayDataProvider.TESERRA_3_0)
				.containsAll(Arrays.asList("radar_past", "radar_future", "satellite_past")));
	}

	@Test
	public void geoOverlaysAreGroupedAsConfigured() {
		final WSIMapGeoDataOverlaySettings geo = mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class);
		final List<String> titles = new ArrayList<String>();
		// Groups are read in the order getGeoOverlays returns them and compared as a list.
		for (GeoOverlaysGroup group : geo.getGeoOverlays()) {
			titles.add(group.getGroupTitle());
		}
		assertEquals(Arrays.asList("Weather", "Marine", "Traffic"), titles);
		final List<String> ids = new ArrayList<String>();
		// getAvailableGeoOverlays runs across all groups in order, so this list is the groups'
		// overlays one after another.
		for (GeoOverlay overlay : geo.getGeoOverlays().getAvailableGeoOverlays()) {
			ids.add(overlay.getOverlayIdentifier());
		}
		assertEquals(Arrays.asList("WeatherAlerts", "StormCells", "Lightning", "Hurricanes",
				"TropicalModels", "EWSDStormCells", "WeatherFronts", "Earthquakes",
				"None_WindMotionSurface_WindMotionJetStream", "Buoys", "Tides", "PWS", "CoastalWarnings", "TrafficIncidents"), ids);
		assertTrue(geo.getUnidentifiableGeoOverlays().isEmpty());
		assertEquals("Buoys", geo.getGeoOverlay("Buoys").getName());
		// 30 * 60 * 1000 = 1800000 ms, a thirty-minute polling interval.
		assertEquals(30 * 60 * 1000L, geo.getGeoOverlay("Buoys").getPollingIntervalInMilliseconds());
		// only the alerts are on by default
		assertTrue(geo.isOverlayEnabled("WeatherAlerts"));
		assertFalse(geo.isOverlayEnabled("Lightning"));
		// the map's wind overlay starts in its "None" category
		final GeoOverlay wind = geo.getGeoOverlay("None_WindMotionSurface_WindMotionJetStream");
		// The wind overlay is a GL overlay with categories; its enabled state is a category, not
		// just on or off.
		assertTrue(wind.isGLOverlay());
		assertEquals(GeoOverlayCategory.NONE, geo.getEnabledGeoOverlayCategory(wind));
		// With the NONE category enabled, isOverlayEnabled reports false even though the overlay
		// is configured.
		assertFalse(geo.isOverlayEnabled(wind.getOverlayIdentifier()));
		// get(1) is the wind overlay's second category; its source URL and three arrow speed
		// colours are checked.
		assertEquals("http://localhost:8089/tiles/wind/surface.png", wind.getCategories().get(1).getSourceURL());
		assertEquals(3, wind.getCategories().get(1).getArrowSpeedColors().size());
		// containsAll again, so other feature IDs may be configured alongside these three.
		assertTrue(geo.getConfiguredGeoFeatureIds(OverlayDataProvider.TESERRA_3_0)
				.containsAll(Arrays.asList("weather_alerts", "buoys", "tides")));
	}

	@Test
	public void servicesPointAtTheLocalServer() {
		final WSIMapServicesSettings weather = mSettingsManager.getSettings(WSIMapServicesSettings.class);
		// the weather report service version is appended to the configured address
		assertEquals("http://localhost:8089/services/200904-01/", weather.getServicesUrl());
		// The same service ID is expected here and as the push site code below.
		assertEquals("boating", weather.getServiceId());
		final WSIAppServicesSettings services = mSettingsManager.getSettings(WSIAppServicesSettings.class);
		assertEquals("http://localhost:8089/alerts", services.getLoadWeatherAlertUrl());
		// without a Sun section no Sun data is requested
		assertNull(services.getSunBaseUrl());

		// Push registration and unregistration each have their own configured address.
		final WSIAppNotificationSettings push = mSettingsManager.getSettings(WSIAppNotificationSettings.class);
		assertEquals("http://localhost:8089/push/register", push.getPushNotificationRegisterUrl());
		assertEquals("http://localhost:8089/push/unregister", push.getPushNotificationUnregisterUrl());
		assertEquals("boating", push.getPushNotificationServiceSiteCode());

		final WSIMapOverlayDataProviderSettings map = mSettingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
		// Each map data provider is reached through its own configuration object and domain.
		assertEquals("http://localhost:8089/tessera", map.getTeSerraConfiguration().getDomain());
		assertEquals("http://localhost:8089/tiles/en-us/", map.getLayerTilesUrl());
		assertEquals("http://localhost:8089/inrix", map.getInrixConfiguration().getDomain());
	}

	@Test
	public void skinGivesTheMapTypeAndTheBoatingPanels() {
		// HYBRID comes from the map skin, not from the app skin read next.
		assertEquals(WSIMapType.HYBRID, mSettingsManager.getSettings(WSIMapSkinSettings.class).getMapViewType());

		final WSIAppSkinSettings appSkin = mSettingsManager.getSettings(WSIAppSkinSettings.class);
		// assertArrayEquals compares element by element, so exactly one default location is
		// allowed.
		assertArrayEquals(new String[] {"02110"}, appSkin.getDefaultLocationsZipCodes());
		assertTrue(appSkin.isDisplayCopyright());
		// Color.rgb gives an opaque colour, here 0xFF0066CC, so an alpha value in the skin would
		// also fail this check.
		assertEquals(Color.rgb(0, 102, 204), appSkin.getLocalLayerColor());

		final BoatingAppSkinSettings skin = mSettingsManager.getSettings(BoatingAppSkinSettings.class);
		// The font size is compared as the integer 28.
		assertEquals(28, skin.getMapWeatherBarSkin().getCurrentTemperatureFont().getFontSize());
		assertEquals(Color.rgb(204, 51, 0), skin.getTempLimit10MaxSkin().getBackgroundColor());
		assertTrue(skin.getDayOfWeekText10DaysSkin().isWithShadow());
		// These checks only prove that each boating skin section was parsed into an object; their
		// values are not compared.
		assertNotNull(skin.getHourlyContentPanelSkin().getHourText().getCurrentTextFont());
		assertNotNull(skin.getHourlyHeaderPanelSkin().getCurrentTextFont());
		assertNotNull(skin.getTenDayPanelSkin().getDayTextFont());
		assertNotNull(skin.getTenDayDetailViewSkin().getTenDayDateTextFont());
		assertNotNull(skin.getNowScreenSkin().getCurrentSummaryScreenTitle());
		assertNotNull(skin.getReportsScreenSkin());
		assertNotNull(skin.getVideoListViewSkin().getHeaderTextFont());
		assertNotNull(skin.getPrecipitationPercentsSkin().getCurrentTextFont());
		assertNotNull(skin.getTempLimit10MinSkin().getCurrentTextFont());
		assertNotNull(skin.getDayOfWeekText10DayDetailViewSkin());
	}
}
