/*
 * Checks how GeoDataType maps configuration overlay ids to types, titles callouts, and drives the
 * loading service's retrieve action. The retrieve tests hand the action a proxy provider whose
 * data helper returns a LightningLoader, so no network is used and each load is counted. retrieve
 * performs the action, reads the stored file path and always releases the action; readParcelFile
 * turns that file back into a GeoDataCollection. Together they show that a stored file is reused
 * until its expiration period has passed, that an overlay's older files are deleted when it
 * requests another area, and that a failed load leaves no path.
 */
package com.belronor.android.framework.map.overlay.geodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.R;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.dataprovider.GeoObjectsLoader;
import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.IOverlayDataProviderDataHelper;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.HurricanePosition;
import com.belronor.android.framework.utils.IOUtils;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The configuration's OverlayID picks the geo data type, and the loading service's retrieve
 * action stores what the type's loader parsed as a parcel file, which it reuses until the data
 * expires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class GeoDataTypeTest {

	/**
	 * Never fetched: the fake loader ignores the URL, which serves here only to tell requests
	 * apart.
	 */
	private static final String URL = "http://localhost/features/lightning";

	@Test
	public void configurationOverlayIdsNameTheirTypes() {
		// The ids the shipped app_config.xml gives its overlays.
		assertEquals(GeoDataType.WEATHER_ALERT, GeoDataType.getGeoDataTypeForId(1));
		assertEquals(GeoDataType.STORM_CELL, GeoDataType.getGeoDataTypeForId(2));
		assertEquals(GeoDataType.LIGHTNING, GeoDataType.getGeoDataTypeForId(4));
		assertEquals(GeoDataType.HURRICANE, GeoDataType.getGeoDataTypeForId(5));
		assertEquals(GeoDataType.BUOY, GeoDataType.getGeoDataTypeForId(11));
		assertEquals(GeoDataType.TIDE, GeoDataType.getGeoDataTypeForId(12));
		assertEquals(GeoDataType.COASTAL, GeoDataType.getGeoDataTypeForId(13));
		// The wind overlay is drawn with GL and has no geo data type.
		assertNull(GeoDataType.getGeoDataTypeForId(0));
		// An id no overlay uses gives null, as the wind overlay's 0 does.
		assertNull(GeoDataType.getGeoDataTypeForId(99));
		// Each type's id leads back to it, so collections parcelled by id come back with their type.
		for (final GeoDataType type : GeoDataType.values()) {
			assertEquals(type, GeoDataType.getGeoDataTypeForId(type.getId()));
		}
	}

	@Test
	public void hurricaneCalloutIsTitledAfterTheStormAtTheTouchedPosition() {
		final Application app = RuntimeEnvironment.getApplication();
		// The touched item is a typhoon position of the hurricane data type; the title is chosen
		// from the position's own type.
		final GeoOverlayItem typhoon = GeoDataItemsFactory.createHurricanePositionBuilder()
				.setType(HurricanePosition.Type.TYPHOON).setGeoDataType(GeoDataType.HURRICANE)
				.setPosition(new LatLng(15, 140)).build().getOverlayItem();
		assertEquals(app.getString(R.string.geo_callout_hurricane_typhoon_title),
				GeoDataType.HURRICANE.getMapGeoCalloutTitle(app, Collections.singletonList(typhoon)));
		// Lightning takes no callout and has no title.
		assertEquals("", GeoDataType.LIGHTNING.getMapGeoCalloutTitle(app, Collections.<GeoOverlayItem>emptyList()));
	}

	/**
	 * A provider whose data helper hands out the given loader for any request.
	 */
	private static IGeoDataProvider providerWithLoader(final GeoObjectsLoader loader) {
		// Every call but getGeoObjectsLoader answers null, whatever its arguments; a proxy method
		// with a primitive return type would throw NullPointerException on that null.
		final IOverlayDataProviderDataHelper helper = (IOverlayDataProviderDataHelper) Proxy.newProxyInstance(
				GeoDataTypeTest.class.getClassLoader(), new Class<?>[] {IOverlayDataProviderDataHelper.class},
				new InvocationHandler() {
					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args) {
						return "getGeoObjectsLoader".equals(method.getName()) ? loader : null;
					}
				});
		// The provider answers only getDataHelper, so the action can reach the loader only through
		// the helper.
		return (IGeoDataProvider) Proxy.newProxyInstance(GeoDataTypeTest.class.getClassLoader(),
				new Class<?>[] {IGeoDataProvider.class}, new InvocationHandler() {
					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args) {
						return "getDataHelper".equals(method.getName()) ? helper : null;
					}
				});
	}

	/**
	 * Loads one lightning strike at (10, 20) per call, counting the calls; fails when asked to.
	 */
	private static class LightningLoader implements GeoObjectsLoader {
		/**
		 * Counted before the failure check, so failing loads are counted too.
		 */
		final AtomicInteger mLoads = new AtomicInteger();
		boolean mFail;
		private GeoDataCollection mCollection;

		@Override
		public void loadGeoObjects() throws ConnectionException {
			mLoads.incrementAndGet();
			// Throws before assigning, so the collection of an earlier successful load stays in
			// place.
			if (mFail) {
				throw new ConnectionException("server down");
			}
			// A fresh collection on every load: one lightning strike at (10, 20) under the
			// LIGHTNING type.
			mCollection = GeoDataItemsFactory.createGeoDataCollectionBuilder()
					.setOverlayIdentifier("Lightning").setDataType(GeoDataType.LIGHTNING)
					.addGeoObject(GeoDataItemsFactory.createLightingBuilder().setPosition(new LatLng(10, 20)).build())
					.build();
		}

		@Override
		public GeoDataCollection getGeoObjects() {
			return mCollection;
		}
	}

	/**
	 * Uses the default overlay identifier and URL, so repeated calls make the same request.
	 */
	private static String retrieve(final LightningLoader loader, final long expirationPeriod) throws Throwable {
		return retrieve(loader, "Lightning", URL, expirationPeriod);
	}

	private static String retrieve(final LightningLoader loader, final String overlayIdentifier, final String url,
			final long expirationPeriod) throws Throwable {
		// The nulls and false are passed straight to the action; only identifier, provider, URL
		// and expiration period vary between tests.
		final GeoDataLoadingService.RetrieveGeoDataAction action = GeoDataType.LIGHTNING.getRetrieveGeoDataAction(overlayIdentifier,
				null, providerWithLoader(loader), url, false, null, expirationPeriod, RuntimeEnvironment.getApplication());
		try {
			action.perform();
			// The path is read before release, which the finally block always calls, even when
			// perform throws.
			return action.getRetrievedDataFilePath();
		} finally {
			action.release();
		}
	}

	private static GeoDataCollection readParcelFile(final String path) throws Exception {
		final Parcel parcel = Parcel.obtain();
		try {
			final byte[] bytes = IOUtils.readBytes(path);
			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the read position at the end of the data, so it must be reset to 0
			// before reading the collection back.
			parcel.setDataPosition(0);
			return parcel.readParcelable(GeoDataTypeTest.class.getClassLoader());
		} finally {
			// The parcel is recycled whether or not reading succeeds.
			parcel.recycle();
		}
	}

	@Test
	public void retrievedDataIsAParcelFileReusedUntilItExpires() throws Throwable {
		final LightningLoader loader = new LightningLoader();

		// An expiration period of 60000 ms keeps the file fresh for the rest of the test.
		final String path = retrieve(loader, 60000);
		final GeoDataCollection collection = readParcelFile(path);
		assertEquals(GeoDataType.LIGHTNING, collection.getDataType());
		assertEquals(1, collection.getData().size());
		assertTrue(collection.getData().get(0).isLightning());
		assertEquals(new LatLng(10, 20), collection.getData().get(0).asLightning().getPosition());

		// Within the expiration period the same request is answered from the file.
		assertEquals(path, retrieve(loader, 60000));
		// Still one load: the second request was answered from the stored file.
		assertEquals(1, loader.mLoads.get());

		// Expired data is loaded again.
		assertEquals(path, retrieve(loader, 0));
		assertEquals(2, loader.mLoads.get());
	}

	@Test
	public void expiredFilesOfTheOverlaysEarlierRequestsAreRemoved() throws Throwable {
		final LightningLoader loader = new LightningLoader();
		// Each request expires at once, so every call loads and writes a file.
		final String otherOverlayPath = retrieve(loader, "Lightning2", URL, 0);
		final String firstAreaPath = retrieve(loader, "Lightning", URL + "?bbox=1", 0);
		final String secondAreaPath = retrieve(loader, "Lightning", URL + "?bbox=2", 0);

		// Requesting a second area removed the first area's file of the same overlay, while the
		// Lightning2 file remains: removal is limited to one overlay identifier.
		assertFalse(new File(firstAreaPath).exists());
		assertTrue(new File(secondAreaPath).exists());
		assertTrue(new File(otherOverlayPath).exists());
	}

	@Test
	public void failedLoadLeavesNoFile() throws Throwable {
		final LightningLoader loader = new LightningLoader();
		// Set before the first load, so no collection is ever built.
		loader.mFail = true;
		final GeoDataLoadingService.RetrieveGeoDataAction action = GeoDataType.LIGHTNING.getRetrieveGeoDataAction("Lightning",
				null, providerWithLoader(loader), URL + "?failing", false, null, 60000, RuntimeEnvironment.getApplication());
		try {
			action.perform();
			// Reached only if perform returns normally; the ConnectionException must escape
			// perform for the test to pass.
			fail("a failed load must fail the action, so the service retries it");
		} catch (ConnectionException expected) {
			assertNotNull(expected.getMessage());
		}
		// No file path is recorded when the load fails.
		assertNull(action.getRetrievedDataFilePath());
	}
}
