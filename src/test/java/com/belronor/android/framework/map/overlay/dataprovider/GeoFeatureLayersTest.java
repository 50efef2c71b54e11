/*
 * Runs the app's TeSerra feature loaders against a LocalServer that each test starts on a free
 * port and stops afterwards. url builds the request for one layer and one bounding box, and load
 * runs the loader before it reads the loader's collection, because the collection is only read
 * after loadGeoObjects. The first test checks what each layer holds for a small coastal box and
 * for the whole world. The second checks times that the server derives from the moment of the
 * request, so its assertions bracket the clock read just before loading instead of fixed values.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.Hurricane;
import com.belronor.android.framework.map.overlay.geodata.model.HurricanePosition;
import com.belronor.android.framework.map.overlay.geodata.model.Tide;
import com.belronor.android.framework.utils.Constants;
import com.belronor.stubs.server.LocalServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local server's TeSerra feature layers as the app's loaders read them: the features of the
 * box asked for, with times that follow the moment of the request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class GeoFeatureLayersTest {

	/** Boston Harbor and Massachusetts Bay. */
	private static final String BOSTON = "left=-71.3&right=-70.3&top=42.8&bottom=42.0&zoom=8";
	/**
	 * The whole world at low zoom; storm cells, fronts, earthquakes and hurricanes are asked for
	 * with this box, and storm cells are also asked for with BOSTON to show that the box filters
	 * them.
	 */
	private static final String WORLD = "left=-180&right=180&top=85&bottom=-85&zoom=2";

	private LocalServer mServer;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port, so getBaseUrl is only meaningful after start.
		mServer = new LocalServer(0);
		mServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * The tile path is always 0/0/0/0; only the layer name and the box query change between
	 * requests, so the box alone decides which features come back.
	 */
	private String url(String layer, String box) {
		return mServer.getBaseUrl() + "/tessera/features/" + layer + "/0/0/0/0.gml?" + box;
	}

	/**
	 * Order matters: getGeoObjects is read only after loadGeoObjects has returned, and any loading
	 * failure propagates out of the test.
	 */
	private static List<GeoObject> load(AbstractTeSerraGeoObjectsLoader loader) throws Exception {
		loader.loadGeoObjects();
		return loader.getGeoObjects().getData();
	}

	@Test
	public void eachLayerHoldsTheFeaturesOfTheBox() throws Exception {
		final List<String> buoys = new ArrayList<String>();
		for (GeoObject buoy : load(new TeSerraBuoyGeoObjectsLoader("Buoys", null, url("buoys", BOSTON), GeoDataType.BUOY, false))) {
			buoys.add(buoy.asBuoy().getName());
			// Water temperatures arrive as text; the raw string is the failure message, so a value
			// that is not above 50 shows what was parsed.
			assertTrue(buoy.asBuoy().getWaterTemp(), Float.parseFloat(buoy.asBuoy().getWaterTemp()) > 50);
		}
		assertEquals(Arrays.asList("Station 44013", "Station 44029"), buoys);

		final List<GeoObject> zones = load(new TeSerraCoastalObjectsLoader("CoastalWarnings", null,
				url("coastal_warnings", BOSTON), GeoDataType.COASTAL));
		assertEquals(2, zones.size());
		assertEquals("ANZ230", zones.get(0).asCoastalPolygon().getUgCode());

		// The alerts of the weather report in force at Boston, with their warning codes.
		final List<GeoObject> warnings = load(new TeSerraWatchWarningsLoader("WeatherAlerts", null,
				url("weather_alerts", BOSTON), GeoDataType.WEATHER_ALERT));
		assertEquals(2, warnings.size());
		assertEquals("Y", warnings.get(0).asWatchWarningPolygon().getType());
		assertTrue(warnings.get(0).asWatchWarningPolygon().getDesc().startsWith("Small Craft Advisory for Massachusetts Bay"));

		// The same layer gives no cells for the Boston box and four for the world box, which shows
		// the server filters features by the box in the query.
		assertEquals(0, load(new TeSerraStormCellsLoader("StormCells", null, url("storm_cells", BOSTON),
				GeoDataType.STORM_CELL, false, null)).size());
		assertEquals(4, load(new TeSerraStormCellsLoader("StormCells", null, url("storm_cells", WORLD),
				GeoDataType.STORM_CELL, false, null)).size());

		// Fronts and pressure centres of the whole map; earthquakes dated by their age.
		assertEquals(7, load(new TeSerraWeatherFrontsLoader("WeatherFronts", null, url("fronts", WORLD),
				GeoDataType.WEATHER_FRONT, false)).size());
		final List<GeoObject> quakes = load(new TeSerraEarthquakesLoader("Earthquakes", null, url("earthquakes", WORLD),
				GeoDataType.EARTHQUAKE, false));
		assertEquals(5, quakes.size());
		// Earthquakes come ordered by their date index, the first at 1 and the fifth at 4.
		assertEquals(1, quakes.get(0).asEarthquake().getDateIndex());
		assertEquals(4, quakes.get(4).asEarthquake().getDateIndex());
	}

	@Test
	public void timesFollowTheMomentOfTheRequest() throws Exception {
		// Taken before the request, so every time the server derives from its own clock comes
		// after this value.
		final long before = System.currentTimeMillis();
		// The last radar scan, every 5 minutes.
		final GeoObject cell = load(new TeSerraStormCellsLoader("StormCells", null, url("storm_cells", WORLD),
				GeoDataType.STORM_CELL, false, null)).get(0);
		final long scan = cell.asStormCellBase().getValidTime().getTime();
		// With a scan every 5 minutes the last one is at most 300000 ms old: it must lie in
		// (before - 301000, before], the extra second allowing for clock granularity.
		assertTrue(scan <= before && scan > before - 5 * 60000L - 1000);

		// The next high and low waters, alternating, every 6 h 12.6 min.
		final Tide tide = load(new TeSerraTidesLoader("Tides", null, url("tides", BOSTON), GeoDataType.TIDE, false))
				.get(0).asTide();
		assertEquals("Boston", tide.getName());
		assertEquals(8, tide.getTideTimes().size());
		// Tide times are strings in the app's shared geo data format, so they are parsed back to
		// milliseconds for the arithmetic.
		final long first = Constants.GEO_DATA_DATETIME_FORMAT.parse(tide.getTideTimes().get(0)).getTime();
		final long second = Constants.GEO_DATA_DATETIME_FORMAT.parse(tide.getTideTimes().get(1)).getTime();
		// The first tide may be up to a second before the request and must come within one
		// interval; 6.22 h is just above 6 h 12.6 min.
		assertTrue(first >= before - 1000 && first < before + 6.22 * 3600000);
		// The gap between consecutive tides must equal 6.2103 hours within one second.
		assertEquals(6.2103 * 3600000, second - first, 1000);
		// High and low waters alternate, so the first two types differ.
		assertTrue(!tide.getTideTypes().get(0).equals(tide.getTideTypes().get(1)));

		// The hurricane of the last advisory: a day of past positions, the current one, forecasts
		// to 72 hours, the track so far and the forecast cone.
		final Hurricane hurricane = load(new TeSerraHurricanesLoader("Hurricanes", null, url("hurricanes", WORLD),
				GeoDataType.HURRICANE, false)).get(0).asHurricane();
		assertEquals("Kendra", hurricane.getName());
		assertEquals(10, hurricane.getPositions().size());
		// Counts the positions flagged as current; exactly one of the ten may be.
		int current = 0;
		for (HurricanePosition position : hurricane.getPositions()) {
			current += position.isCurrent() ? 1 : 0;
		}
		assertEquals(1, current);
		assertEquals(5, hurricane.getTrack().getPoints().size());
		assertTrue(hurricane.getForecastCone().hasOutline());
		// The fifth position in the list is the one expected to be typed HURRICANE.
		assertEquals(HurricanePosition.Type.HURRICANE, hurricane.getPositions().get(4).getType());
	}
}
