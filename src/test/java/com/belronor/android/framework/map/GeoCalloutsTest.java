/*
 * Builds geo overlay items with the same factory builders the loaders use, opens the map's geo
 * callout on them inside a fresh Robolectric activity, and checks the title and content shown for
 * each kind. Content that needs data comes from a local stub server, so setUp points the services
 * and personal station URLs in the app's settings at it. Expected values are fetched again from
 * that server and compared with what the callout shows. A proxy controller counts dismissals,
 * which is how a failed load becomes visible. The application class edits the shipped
 * configuration so the EWSD extended callout feature is on.
 */
package com.belronor.android.framework.map;

import static com.belronor.android.testsupport.MapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.EditedConfigurationApp;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.WSIMapGeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.model.CoastalPolygonBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A tap's items in the map's geo callout (WSIMapGeoCalloutView), made by their builders as the
 * loaders make them: the callout of each kind shows what its loader brings from the local server
 * (coastal forecast text, storm cell details) or what the items carry (buoys, warnings, storm cells),
 * and a load that fails dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = GeoCalloutsTest.ExtendedCalloutApp.class, shadows = ShadowXml.class)
public class GeoCalloutsTest {

	/** The shipped configuration with the EWSD extended callout feature on. */
	public static class ExtendedCalloutApp extends EditedConfigurationApp {
		@Override
		protected String[] getConfigEdits() {
			// Given as the feature's disabled entry followed by its enabled form.
			return new String[] { "<Feature name=\"EWSDExtendedCallout\">disabled</Feature>",
					"<Feature name=\"EWSDExtendedCallout\">enabled</Feature>" };
		}
	}

	private LocalServer mServer;
	private WSIMapSettingsManager mSettings;
	/**
	 * Counts dismissMapGeoCallout calls on the proxy controller across a whole test; open reads it
	 * before and after waiting to tell a dismissal apart from loaded content.
	 */
	private int mDismissals;

	@Before
	public void setUp() throws Exception {
		mServer = new LocalServer(0);
		mServer.start();
		// This settings manager is the one passed to every callout in open, so the URLs set below
		// are the ones the callouts' loaders request.
		mSettings = ((ExtendedCalloutApp) RuntimeEnvironment.getApplication()).getDataLayerAccessor().getSettingsManager();
		// the shipped addresses, on the test's own port
		ReflectionHelpers.setField(mSettings.getSettings(WSIMapServicesSettings.class), "mServicesUrl",
				mServer.getBaseUrl() + "/services/200904-01/");
		// Set by reflection on the private field, like the services URL, so the personal weather
		// station request in the last test also reaches the local server.
		ReflectionHelpers.setField(mSettings.getSettings(WSIMapOverlayDataProviderSettings.class), "mPWSConditionsUrl",
				mServer.getBaseUrl() + "/pws/api");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void coastalCalloutShowsTheServersForecastOfTheTouchedZones() throws Exception {
		// Two touched zones share one callout; their codes, joined by a comma, form the server
		// path the test fetches to compare against.
		final View callout = open(coastal("GMZ031", "Florida Bay"), coastal("GMZ032", "Craig Key"));

		assertEquals("Marine Forecast", title(callout));
		final String shown = ((TextView) callout.findViewById(R.id.geo_callout_costal_desc)).getText().toString();
		final String answer = services("Marine/Forecast/GMZ031,GMZ032");
		assertTrue(shown, shown.startsWith("GMZ031 - Florida Bay"));
		assertTrue(shown, shown.contains("GMZ032 - Bayside and Gulf side"));
		// Takes the shown text from just after the first newline followed by a dot up to where
		// GMZ032 begins and keeps its first line. The server's answer must contain that line, so
		// the GMZ031 forecast text has to come from the server and not from the item.
		assertTrue(answer, answer.contains(shown.substring(shown.indexOf("\n.") + 1, shown.indexOf("GMZ032")).split("\n")[0]));
	}

	@Test
	public void ewsdCalloutShowsTheServersDetailsOfTheStormOrSaysThereAreNone() throws Exception {
		// Uses the EWSD storm cell builder. S101 is an id the server has details for, while S999
		// below gets the no-details message.
		View callout = open(stormCell(GeoDataItemsFactory.createEWSDStromCellBuilder(), "S101"));

		assertEquals("Storm Cell Details", title(callout));
		final List<String> rows = rows(callout);
		assertEquals(29, rows.size());
		// The value of the mz attribute in the server's stormcells.xml for S101.
		final String maxDbz = attribute(services("S101/stormcells.xml"), "mz");
		// A trailing ".0" is dropped before comparing, so a served 55.0 must appear as "Max
		// reflectivity: 55 dBZ".
		assertTrue(rows.toString(), rows.contains("Max reflectivity: " + maxDbz.replaceAll("\\.0$", "") + " dBZ"));

		callout = open(stormCell(GeoDataItemsFactory.createEWSDStromCellBuilder(), "S999"));
		// For an id without details the callout shows a single message, found by walking first
		// children down to a TextView.
		assertEquals("No details are available for this storm cell.", firstText(callout));
	}

	@Test
	public void stormCellBuoyAndWarningCalloutsListTheTouchedItems() {
		final GeoOverlayItem cell = stormCell(GeoDataItemsFactory.createStormCellBuilder(), "S102");
		View callout = open(cell);
		assertEquals("Storm Cell", title(callout));
		// The plain storm cell callout needs no server: its only row is exactly the item's own
		// description for these settings and this context.
		assertEquals(Arrays.asList(cell.getDescription(mSettings, callout.getContext())), rows(callout));

		// Two buoys give one row each, in the order the items were passed, so position 1 is the
		// second buoy.
		callout = open(buoy("44013", 42.346, -70.651), buoy("44029", 42.523, -70.566));
		assertEquals("Marine Observation", title(callout));
		final ListView buoys = (ListView) callout.findViewById(R.id.geo_callout_content);
		assertEquals(2, buoys.getCount());
		assertEquals("44029", text(buoys.getAdapter().getView(1, null, buoys), R.id.buoy_geo_callout_name));

		callout = open(warning("Small Craft Advisory until 6 PM"), warning("Gale Warning tonight"));
		final ListView warnings = (ListView) callout.findViewById(R.id.geo_callout_content);
		assertEquals(2, warnings.getCount());
		// Warning rows show each item's description, again in the order passed, with the second
		// one at position 1.
		assertEquals("Gale Warning tonight", text(warnings.getAdapter().getView(1, null, warnings), R.id.geo_callout_ww_desc));
	}

	@Test
	public void aCalloutWhoseContentFailsToLoadIsDismissed() {
		// A personal station id the local server has no data for, so loading its content fails.
		final GeoOverlayItem station = GeoDataItemsFactory.createPersonalWeatherStationBuilder().setType("PWS")
				.setId("KNOWHERE1").setPosition(new LatLng(24.55, -81.8)).setGeoDataType(GeoDataType.PWS).build().getOverlayItem();
		final View callout = open(station);

		// Exactly one dismissal for the single callout opened, and the station info view never
		// appears.
		assertEquals(1, mDismissals);
		assertEquals(null, callout.findViewById(R.id.pws_station_info));
	}

	private GeoOverlayItem coastal(String ugCode, String name) {
		final CoastalPolygonBuilder builder = GeoDataItemsFactory.createCoastalPolygonBuilder();
		builder.setUgCode(ugCode).setName(name).setGeoDataType(GeoDataType.COASTAL);
		builder.addOutlineGeoPoint(new LatLng(25.0, -81.0)).addOutlineGeoPoint(new LatLng(25.2, -80.6))
				.addOutlineGeoPoint(new LatLng(24.9, -80.5));
		return builder.build().getOverlayItem();
	}

	private static GeoOverlayItem stormCell(StormCellBaseBuilder builder, String stormId) {
		return builder.setStormId(stormId).setValidTime(new Date()).setDirection(45).setSpeed(20)
				.setPosition(new LatLng(29.5, -95.1)).setGeoDataType(builder.isEWSDStormCellBuilder()
						? GeoDataType.EWSD_STORM_CELL : GeoDataType.STORM_CELL).build().getOverlayItem();
	}

	private static GeoOverlayItem buoy(String name, double latitude, double longitude) {
		return GeoDataItemsFactory.createBuoyBuilder().setName(name).setDate("12/14/2026").setTime("10:00 AM")
				.setTemp("12.5").setFeelsLike("*").setDewpt("8").setHumidity("76").setWaterTemp("11")
				.setVisibility("*").setWindSpeed("7").setGustSpeed("9").setWaveHt("3.2").setWavePd("7")
				.setPressure("1016").setPosition(new LatLng(latitude, longitude)).setGeoDataType(GeoDataType.BUOY)
				.build().getOverlayItem();
	}

	private static GeoOverlayItem warning(String description) {
		return GeoDataItemsFactory.createWatchWarningPolygonBuilder().setType("SC").setSubType("Y").setDesc(description)
				.addOutlineGeoPoint(new LatLng(42.0, -70.0)).addOutlineGeoPoint(new LatLng(42.5, -70.2))
				.addOutlineGeoPoint(new LatLng(42.2, -69.8)).setGeoDataType(GeoDataType.WEATHER_ALERT).build()
				.getOverlayItem();
	}

	/**
	 * The callout of the items, shown as the map shows it, once its content is in or it is dismissed.
	 */
	private View open(GeoOverlayItem... items) {
		// Every controller call returns null; only dismissMapGeoCallout has an effect, which is to
		// increment mDismissals.
		final WSIMapController controller = (WSIMapController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WSIMapController.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("dismissMapGeoCallout".equals(method.getName())) {
							mDismissals++;
						}
						return null;
					}
				});
		// A new activity is built and set up for each call, so every callout is attached to a
		// fresh window.
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final WSIMapGeoCalloutView callout = new WSIMapGeoCalloutView(activity, mSettings, controller,
				new ArrayList<GeoOverlayItem>(Arrays.asList(items)), null);
		activity.setContentView(callout);
		// The count is taken before waiting, so a dismissal left over from an earlier open in the
		// same test cannot end this wait.
		final int dismissals = mDismissals;
		final ViewGroup container = (ViewGroup) callout.findViewById(R.id.geo_callout_content_container);
		// Either outcome ends the wait: a new dismissal, or the content view becoming the
		// container's first child.
		waitFor(() -> mDismissals != dismissals || container.getChildAt(0) instanceof WSIMapGeoCalloutContentView);
		return callout;
	}

	private static String title(View callout) {
		return text(callout, R.id.geo_callout_title);
	}

	private static List<String> rows(View callout) {
		final ListView list = (ListView) callout.findViewById(R.id.geo_callout_content);
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// getView is called without a view to reuse, so every row is built, including rows the
			// list has not laid out, and all of them are read.
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.geo_callout_list_item_text));
		}
		return rows;
	}

	private static String firstText(View callout) {
		View view = ((ViewGroup) callout.findViewById(R.id.geo_callout_content_container)).getChildAt(0);
		// Follows first children down to a view that is not a group; that view must be a TextView
		// or the cast fails.
		while (view instanceof ViewGroup) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return ((TextView) view).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String services(String path) throws Exception {
		// Paths are relative to the boating section under the same services root that setUp gives
		// the app.
		return ServerConnectivityUtils.loadResourceAsString(mServer.getBaseUrl() + "/services/200904-01/boating/" + path,
				"UTF-8");
	}

	private static String attribute(String xml, final String name) throws Exception {
		final String[] value = new String[1];
		Xml.parse(xml, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// A later element carrying the attribute overwrites an earlier one, so the last
				// match wins; with no match the result stays null.
				if (attributes.getValue(name) != null) {
					value[0] = attributes.getValue(name);
				}
			}
		});
		return value[0];
	}
}
