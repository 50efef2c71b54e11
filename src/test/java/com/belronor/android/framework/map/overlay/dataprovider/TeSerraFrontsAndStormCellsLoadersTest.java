/*
 * Feeds fixed GML documents from an in-process HttpServer to the weather fronts and EWSD storm
 * cell loaders and checks the geo objects they build. startServer binds a free port, maps one
 * context per document and records the base URL; each test then points a loader at its context,
 * runs loadGeoObjects and reads getGeoObjects. The fronts document mixes an unknown front, a known
 * one and a pressure center, so the test shows both that unknown types are dropped and that the
 * two feature kinds share one collection. The EWSD document checks field mapping and the reversal
 * of the reported direction.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenter;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterType;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFront;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFrontType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The TeSerra loaders turn the GML of a local server into geo objects through the model's
 * builders: fronts of a known type with their points, pressure centers, and EWSD storm cells with
 * their threat level and reversed direction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class TeSerraFrontsAndStormCellsLoadersTest {

	/**
	 * Namespace bound to the gml prefix in both documents.
	 */
	private static final String GML = "http://www.opengis.net/gml";

	/**
	 * Three features: a front of unknown type, a cold front and a pressure center; coordinates are
	 * comma-separated pairs separated by spaces, longitude first, as the cs and ts attributes
	 * declare.
	 */
	private static final String FRONTS_GML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<collection xmlns:gml=\"" + GML + "\">"
			// An unknown type: the front is dropped and its points don't reach the next one.
			+ "<gml:featureMember><FRONT><FRONT_TYPE>SQUALL</FRONT_TYPE>"
			+ "<gml:lineStringProperty><gml:LineString><gml:coordinates cs=\",\" ts=\" \">1,1 2,2</gml:coordinates>"
			+ "</gml:LineString></gml:lineStringProperty></FRONT></gml:featureMember>"
			+ "<gml:featureMember><FRONT><FRONT_TYPE>Cold Front</FRONT_TYPE>"
			+ "<gml:lineStringProperty><gml:LineString><gml:coordinates cs=\",\" ts=\" \">-100,40 -95,38 -90,35</gml:coordinates>"
			+ "</gml:LineString></gml:lineStringProperty></FRONT></gml:featureMember>"
			+ "<gml:featureMember><PRESSURE_CENTER><VALID_TIME>2026-12-14T12:00:00</VALID_TIME><SOURCE>NCEP</SOURCE>"
			+ "<PC_TYPE>H</PC_TYPE><PRESSURE_MB>1032</PRESSURE_MB>"
			+ "<gml:pointProperty><gml:Point><gml:coord><gml:X>-80.5</gml:X><gml:Y>45.25</gml:Y></gml:coord></gml:Point>"
			+ "</gml:pointProperty></PRESSURE_CENTER></gml:featureMember>"
			+ "</collection>";

	/**
	 * Here the root element carries the gml prefix and Y comes before X, so the reader must find
	 * coordinates by element name, not by order.
	 */
	private static final String EWSD_GML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<gml:collection xmlns:gml=\"" + GML + "\">"
			+ "<gml:featureMember><EWSD><ID>C42</ID><VT>20261214120500</VT><DIR>90</DIR><SPD>25</SPD>"
			+ "<ICON>3</ICON><TYPE>2</TYPE>"
			+ "<gml:pointProperty><gml:Point><gml:coord><gml:Y>35.5</gml:Y><gml:X>-97.25</gml:X></gml:coord></gml:Point>"
			+ "</gml:pointProperty></EWSD></gml:featureMember>"
			+ "</gml:collection>";

	private HttpServer mServer;
	private String mBaseUrl;

	/**
	 * Every request to the context gets the same body with status 200; the declared length is the
	 * UTF-8 byte count, not the string length, and closing the stream ends the exchange.
	 */
	private static HttpHandler answer(final String body) {
		return new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				final OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 takes any free port; a backlog of 0 leaves the queue size to the system.
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/fronts", answer(FRONTS_GML));
		mServer.createContext("/ewsd", answer(EWSD_GML));
		mServer.start();
		// Built after start from the port actually bound, since the requested port was 0.
		mBaseUrl = "http://localhost:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Stops at once without waiting for exchanges in progress.
		mServer.stop(0);
	}

	@Test
	public void frontsOfAKnownTypeAndPressureCentersAreBuilt() throws Exception {
		final TeSerraWeatherFrontsLoader loader = new TeSerraWeatherFrontsLoader("Fronts", null, mBaseUrl + "/fronts",
				GeoDataType.WEATHER_FRONT, false);
		loader.loadGeoObjects();
		final GeoDataCollection collection = loader.getGeoObjects();

		assertEquals(GeoDataType.WEATHER_FRONT, collection.getDataType());
		// Two objects, not three: the SQUALL front is dropped, and the pressure center sits in the
		// same collection as the front.
		assertEquals(2, collection.getData().size());

		final GeoObject first = collection.getData().get(0);
		assertTrue(first.isWeatherFront());
		final WeatherFront front = first.asWeatherFront();
		assertEquals(WeatherFrontType.COLD, front.getType());
		assertEquals(GeoDataType.WEATHER_FRONT, front.getGeoDataType());
		// GML gives longitude first.
		assertEquals(Arrays.asList(new LatLng(40, -100), new LatLng(38, -95), new LatLng(35, -90)), front.getPoints());

		final GeoObject second = collection.getData().get(1);
		assertTrue(second.isPressureCenter());
		final PressureCenter pressureCenter = second.asPressureCenter();
		assertEquals(PressureCenterType.HIGH, pressureCenter.getType());
		// The pressure is read as an integer in millibars, while the valid time is kept as the
		// text sent.
		assertEquals(1032, pressureCenter.getPressureMillibars());
		assertEquals("2026-12-14T12:00:00", pressureCenter.getValidTimeStr());
		assertEquals("NCEP", pressureCenter.getSource());
		// X is longitude and Y latitude, so X -80.5 and Y 45.25 give LatLng(45.25, -80.5).
		assertEquals(new LatLng(45.25, -80.5), pressureCenter.getPosition());
	}

	@Test
	public void ewsdStormCellsCarryTheirThreatAndMoveOppositeTheReportedDirection() throws Exception {
		final TeSerraEWSDStormCellLoader loader = new TeSerraEWSDStormCellLoader("StormCells", null, mBaseUrl + "/ewsd",
				GeoDataType.EWSD_STORM_CELL, false, null);
		loader.loadGeoObjects();
		final GeoDataCollection collection = loader.getGeoObjects();

		// The document holds one EWSD feature, so exactly one object is expected.
		assertEquals(1, collection.getData().size());
		final GeoObject geoObject = collection.getData().get(0);
		assertTrue(geoObject.isEWSDStormCell());
		// The cell answers both the EWSD check and the general storm cell check.
		assertTrue(geoObject.isStormCellBase());
		final EWSDStormCell cell = geoObject.asEWSDStormCell();
		assertEquals("C42", cell.getStormId());
		assertEquals(3, cell.getIcon());
		assertEquals(2, cell.getType());
		assertEquals(new LatLng(35.5, -97.25), cell.getPosition());
		// The reported DIR is 90, the stored direction 270: the loader reverses it by 180 degrees.
		assertEquals(270f, cell.getDirection(), 0f);
		assertEquals(25f, cell.getSpeed(), 0f);
		// Drawing angles follow the reversed direction.
		assertEquals(270 + 240, cell.getConeAngle());
		// Both angles are built from the reversed 270 and are not reduced modulo 360: the cone
		// gives 270 + 240 = 510 and the arrow 270 + 270 = 540.
		assertEquals(270 + 270, cell.getArrowAngle());
		// The time is read in the device time zone, as the loader reads it.
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		// A format with no zone set prints in the default zone, so the wall time in the document
		// comes back unchanged whatever that zone is.
		assertEquals("20261214120500", format.format(cell.getValidTime()));
	}
}
