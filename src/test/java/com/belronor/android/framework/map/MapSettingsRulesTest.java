/*
 * Builds the app's settings manager from inline XML configurations and checks the rules it applies
 * while reading them. It checks how unit settings are kept, how a layer awaiting purchase appears
 * once bought, and how unknown layers and overlays are set aside. It also checks how a chosen
 * basemap combines with the map layer, how time display modes depend on forecast layers and the
 * looping feature, and how overlay on/off state follows the user. Each test goes through init,
 * which feeds a fixed set of layer definitions plus the given configuration.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.belronor.android.testsupport.ShadowXml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules that decide what the map settings become from a configuration: units, purchasable
 * layers, unidentifiable layers and overlays, and the time display modes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowXml.class)
public class MapSettingsRulesTest {

	/**
	 * Radar has both past and future layer ids, while Satellite and Bathymetry have only past
	 * ones. Buoys is the only overlay defined. Names used by the configurations but missing here,
	 * such as Unknown and Tides, are the ones expected to end up unidentifiable.
	 */
	private static final String LAYER_DEFINITIONS = "<MapLayersConfig><LayerDefinitions>"
			+ "<Layer id=\"Radar\"><DataProvider type=\"teserra30\"><Parameters>"
			+ "<Parameter name=\"teserra30PastLayerId\">radar_past</Parameter>"
			+ "<Parameter name=\"teserra30FutureLayerId\">radar_future</Parameter>"
			+ "</Parameters></DataProvider></Layer>"
			+ "<Layer id=\"Satellite\"><DataProvider type=\"teserra30\"><Parameters>"
			+ "<Parameter name=\"teserra30PastLayerId\">satellite_past</Parameter>"
			+ "</Parameters></DataProvider></Layer>"
			+ "<Layer id=\"Bathymetry\"><DataProvider type=\"teserra30\"><Parameters>"
			+ "<Parameter name=\"teserra30PastLayerId\">bathymetry</Parameter>"
			+ "</Parameters></DataProvider></Layer>"
			+ "</LayerDefinitions><OverlayDefinitions>"
			+ "<Overlay id=\"Buoys\"><DataProvider type=\"teserra30\"><Parameters>"
			+ "<Parameter name=\"teserra30LayerId\">buoys</Parameter>"
			+ "</Parameters></DataProvider></Overlay>"
			+ "</OverlayDefinitions></MapLayersConfig>";

	/**
	 * The app's manager reading the given configuration instead of the bundled files.
	 */
	private static class ConfiguredManager extends WSIAppMapSettingsManagerImpl {

		/**
		 * The body of the Config element, already wrapped by init.
		 */
		private final String mConfig;

		ConfiguredManager(final String config) {
			super(RuntimeEnvironment.getApplication());
			mConfig = config;
		}

		@Override
		protected InputStream getMapLayersDefinitionsConfigurationInputStream() {
			return stream(LAYER_DEFINITIONS);
		}

		@Override
		protected InputStream getMasterConfigInputStream() {
			// No master configuration is supplied; the manager is read from the layer definitions,
			// the configuration and the skin alone.
			return null;
		}

		@Override
		protected InputStream getConfigInputStream() {
			return stream(mConfig);
		}

		@Override
		protected InputStream getSkinConfigInputStream() {
			// A minimal skin with the normal map type.
			return stream("<Skin><Map type=\"normal\" /></Skin>");
		}

		/**
		 * Each call returns a new stream, so every getter gives the manager a stream positioned at
		 * its start.
		 */
		private static InputStream stream(final String xml) {
			return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * init must be called before any getSettings, as the configuration is read only then.
	 */
	private static ConfiguredManager init(final String config) {
		final ConfiguredManager manager = new ConfiguredManager("<Config>" + config + "</Config>");
		manager.init();
		return manager;
	}

	@Test
	public void unitsThatMatchNoSystemFallBackToTheConfiguredSystem() {
		// A metric system paired with a knots wind unit, a speed unit outside that system's usual
		// units.
		final WSIMapMeasurementUnitsSettings units = init("<Features/>"
				+ "<MeasurementUnits>metric</MeasurementUnits><WindUnit>knots</WindUnit>")
				.getSettings(WSIMapMeasurementUnitsSettings.class);
		// The wind unit from the configuration becomes the current speed unit.
		assertEquals(SpeedUnit.KNOTS, units.getCurrentSpeedUnits());
		// reading the system keeps units that match no system as they are
		assertEquals(MeasurementUnitsSystem.METRIC, units.getCurrentMeasurementUnits());
		assertEquals(SpeedUnit.KNOTS, units.getCurrentSpeedUnits());
	}

	@Test
	public void layerAwaitingPurchaseIsHiddenUntilBought() {
		// Satellite sits behind purchase p.sat in the IAPConfirmation state, Radar is free, and
		// Unknown has no definition.
		final ConfiguredManager manager = init("<Features>"
				+ "<Feature name=\"Satellite\" productId=\"p.sat\" layerDefinitionId=\"Satellite\">IAPConfirmation</Feature>"
				+ "</Features><RasterLayers>"
				+ "<Layer><LayerDefinitionId>Radar</LayerDefinitionId><Name>Radar</Name></Layer>"
				+ "<Layer><LayerDefinitionId>Satellite</LayerDefinitionId><Name>Satellite</Name></Layer>"
				+ "<Layer><LayerDefinitionId>Unknown</LayerDefinitionId><Name>Unknown</Name></Layer>"
				+ "</RasterLayers>");
		final WSIMapRasterLayerOverlaySettings raster = manager.getSettings(WSIMapRasterLayerOverlaySettings.class);
		// Satellite is left out until bought. Unknown is left out because its definition is
		// unknown. The NONE entry comes first, ahead of the configured layers.
		assertEquals(Arrays.asList("NONE", "Radar"), new ArrayList<String>(raster.getMapLayers().keySet()));
		// a layer whose definition is unknown is set aside
		assertEquals(1, raster.getUnidentifiableMapLayers().size());

		// Completing the purchase of p.sat both enables the Satellite feature and adds Satellite
		// to the layer map held by the same raster settings object.
		manager.proceedPurchasingItem("p.sat");
		assertTrue(raster.getMapLayers().containsKey("Satellite"));
		assertTrue(manager.getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled("Satellite"));
	}

	@Test
	public void chosenBasemapIsDrawnBelowTheMapLayer() {
		// The map layer is at 30 percent transparency and the basemap at 60, so the result shows
		// whose value the combined layer takes.
		final WSIMapRasterLayerOverlaySettings raster = init("<Features/><RasterLayers>"
				+ "<Layer><LayerDefinitionId>Radar</LayerDefinitionId><Name>Radar</Name>"
				+ "<Transparency units=\"percents\">30</Transparency></Layer>"
				+ "</RasterLayers><BasemapLayers>"
				+ "<Layer><LayerDefinitionId>Bathymetry</LayerDefinitionId><Name>Bathymetry</Name>"
				+ "<Transparency units=\"percents\">60</Transparency></Layer>"
				+ "</BasemapLayers>").getSettings(WSIMapRasterLayerOverlaySettings.class);
		// without a choice there is no basemap
		assertNull(raster.getCurrentBasemapLayer());
		// Without a basemap, the current layer is the plain Radar layer from the map layers.
		assertEquals(raster.getMapLayers().get("Radar"), raster.getCurrentLayer());

		// Choosing a basemap makes the current layer a multi-layer. It lists the map layer first
		// and the basemap second, and keeps their layer ids apart: radar_past as map ids and
		// bathymetry as basemap ids.
		raster.setCurrentBasemapLayer(raster.getBasemapLayers().get("Bathymetry"));
		final Layer current = raster.getCurrentLayer();
		assertTrue(current.isMultiLayer());
		assertEquals(Arrays.asList("Radar", "Bathymetry"),
				new ArrayList<String>(current.asMultiLayer().getSublayersHolder().keySet()));
		assertEquals(Collections.singleton("radar_past"), current.getLayerID().getMapLayerIDs(LayerTimeDisplayMode.PAST));
		assertEquals(Collections.singleton("bathymetry"), current.getLayerID().getBasemapLayerIDs(LayerTimeDisplayMode.PAST));
		// the combined layer's transparency is its map layers' only
		assertEquals(30, raster.getCurrentLayerTransparency());
		// the same pair gives the same combined layer
		assertTrue(current == raster.getCurrentLayer());
	}

	@Test
	public void forecastsNeedAForecastLayerAndTheLoopingFeature() {
		// Looping is enabled. Radar has a future layer id in the definitions and Satellite does
		// not.
		final WSIMapRasterLayerOverlaySettings raster = init("<Features>"
				+ "<Feature name=\"PastFutureLooping\">enabled</Feature></Features><RasterLayers>"
				+ "<Layer><LayerDefinitionId>Radar</LayerDefinitionId><Name>Radar</Name></Layer>"
				+ "<Layer><LayerDefinitionId>Satellite</LayerDefinitionId><Name>Satellite</Name></Layer>"
				+ "</RasterLayers>").getSettings(WSIMapRasterLayerOverlaySettings.class);
		raster.setCurrentMapLayer(raster.getMapLayers().get("Radar"));
		// FUTURE is accepted because Radar defines a future layer.
		raster.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.FUTURE);
		assertEquals(LayerTimeDisplayMode.FUTURE, raster.getCurrentLayerTimeDisplayMode());
		// a layer without forecasts goes back to observations
		raster.setCurrentMapLayer(raster.getMapLayers().get("Satellite"));
		assertEquals(LayerTimeDisplayMode.PAST, raster.getCurrentLayerTimeDisplayMode());
		// Asking for FUTURE on Satellite is refused and PAST stays.
		raster.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.FUTURE);
		assertEquals(LayerTimeDisplayMode.PAST, raster.getCurrentLayerTimeDisplayMode());

		// tile maps come newest first: PAST loops end on the newest, FUTURE loops start on the nearest (the last)
		assertEquals(4, LayerTimeDisplayMode.PAST.getDefaultDisplayedFrame(4));
		assertEquals(0, LayerTimeDisplayMode.PAST.calculateTileMapIndexForFrame(4, 4, 12));
		assertEquals(0, LayerTimeDisplayMode.FUTURE.getDefaultDisplayedFrame(4));
		assertEquals(7, LayerTimeDisplayMode.FUTURE.calculateTileMapIndexForFrame(4, 4, 12));
		assertEquals(-1, LayerTimeDisplayMode.FUTURE.calculateTileMapIndexForFrame(4, 4, 3));
	}

	@Test
	public void overlayStateFollowsTheUserOverTheConfiguration() {
		// Buoys is defined and on by default. Tides has no definition, so only one of the two
		// overlays becomes available.
		final WSIMapGeoDataOverlaySettings geo = init("<Features/><Overlays><Title>Marine</Title>"
				+ "<Overlay><OverlayID>11</OverlayID><OverlayDefinitionId>Buoys</OverlayDefinitionId>"
				+ "<Name>Buoys</Name><TurnOnByDefault>true</TurnOnByDefault></Overlay>"
				+ "<Overlay><OverlayID>12</OverlayID><OverlayDefinitionId>Tides</OverlayDefinitionId>"
				+ "<Name>Tides</Name></Overlay>"
				+ "</Overlays>").getSettings(WSIMapGeoDataOverlaySettings.class);
		// an overlay whose definition is unknown is set aside
		assertEquals(1, geo.getGeoOverlays().getAvailableGeoOverlays().size());
		assertEquals(1, geo.getUnidentifiableGeoOverlays().size());

		final GeoOverlay buoys = geo.getGeoOverlay("Buoys");
		assertTrue(geo.isOverlayEnabled("Buoys"));
		// Turning Buoys off and on again is honoured each time, whatever TurnOnByDefault says.
		geo.setGeoOverlayEnabled(buoys, false, null);
		assertFalse(geo.isOverlayEnabled("Buoys"));
		geo.setGeoOverlayEnabled(buoys, true, null);
		assertTrue(geo.isOverlayEnabled("Buoys"));
		// A name matching no overlay reads as disabled rather than failing.
		assertFalse(geo.isOverlayEnabled("Unknown"));
	}
}
