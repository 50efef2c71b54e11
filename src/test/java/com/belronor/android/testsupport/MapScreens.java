package com.belronor.android.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.overlay.WSIMapOverlayImpl;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.intellicast.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the map destination (1) of the main activity share: the map's data services
 * bound as the manifest declares them, the map opened with the frame clock paused and moved on
 * frame by frame, its views, and what the Google Maps stand-in and the geo data overlay keep
 * without getters.
 */
public final class MapScreens {

	private static final long WAIT_MILLIS = 60000;

	private static final List<ActivityController<MasterActivity>> OPENED = new ArrayList<ActivityController<MasterActivity>>();

	private MapScreens() {
	}

	/**
	 * The services, bound through bindService as the manifest declares them: in a process of their
	 * own (":service"), so each call and its answer are parcelled (Robolectric runs them in the
	 * test's process).
	 */
	@SafeVarargs
	public static void bindServices(Class<? extends Service>... types) {
		final Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> type : types) {
			final Intent intent = new Intent(app, type);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
					new OtherProcess(Robolectric.setupService(type).onBind(intent)));
		}
	}

	/** A binder of another process: no local interface, so the client's proxy parcels each call. */
	private static final class OtherProcess extends Binder {

		private final IBinder mService;

		OtherProcess(IBinder service) {
			mService = service;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			return null;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return mService.transact(code, data, reply, flags);
		}
	}

	/**
	 * The main activity with the map on display. The map's GL view asks for a frame on every
	 * frame, so the choreographer is paused and the clock moved on frame by frame.
	 */
	public static MasterActivity openMap() {
		final ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
		OPENED.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowChoreographer.setPaused(true);
		controller.get().getNavigator().navigateTo(1);
		frames(500);
		return controller.get();
	}

	/** Destroys the maps opened, so their polling and tile threads end, and lets the frame clock run again. */
	public static void closeMaps() {
		for (ActivityController<MasterActivity> controller : OPENED) {
			controller.pause().stop().destroy();
		}
		OPENED.clear();
		ShadowChoreographer.setPaused(false);
	}

	/**
	 * Moves the clock on in steps of a frame, so that what a frame starts (a layout, a camera
	 * animation) runs in the frames after it, giving the data and tile threads real time as well.
	 */
	public static void frames(long millis) {
		for (long step = 0; step < millis; step += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException ie) {
				throw new AssertionError(ie);
			}
		}
	}

	/** Moves the clock on frame by frame until the condition holds, at most a minute; whether it does. */
	public static boolean waitFor(BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			frames(50);
		}
		return true;
	}

	/** As {@link #waitFor(BooleanSupplier)}, failing the test if the condition never holds. */
	public static void until(String what, BooleanSupplier condition) {
		if (!waitFor(condition)) {
			throw new AssertionError("Not within a minute: " + what);
		}
	}

	public static WSIMapView mapView(Activity main) {
		return (WSIMapView) main.findViewById(R.id.map_fragment_content).findViewById(
				com.belronor.android.framework.app.R.id.map_view);
	}

	public static GoogleMap googleMap(Activity main) {
		return ((MapView) mapView(main).getChildAt(0)).getMap();
	}

	/** What the map stand-in holds in one of its lists (mMarkers, mCircles, mGroundOverlays, mTileOverlays...). */
	public static List<?> onMap(GoogleMap map, String list) {
		return new ArrayList<Object>(ReflectionHelpers.<Collection<?>>getField(map, list));
	}

	/** The items the geo data overlay has drawn into its tiles so far; tiles are drawn on other threads. */
	public static List<GeoOverlayItem> drawnGeoItems(Activity main) {
		final Object overlay = ReflectionHelpers.<Map<?, ?>>getField(mapView(main), "mMapOverlays")
				.get(WSIMapOverlayImpl.GEO_DATA_OVERLAY);
		final ReadWriteLock lock = ReflectionHelpers.getField(overlay, "mCurrentOnScreenItemsStateLock");
		lock.readLock().lock();
		try {
			return new ArrayList<GeoOverlayItem>(ReflectionHelpers.<Collection<GeoOverlayItem>>getField(overlay,
					"mCurrentOnScreenItems"));
		} finally {
			lock.readLock().unlock();
		}
	}
}
