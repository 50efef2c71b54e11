/*
 * Checks that a callout content view follows measurement unit changes only while it is attached to
 * a window. settingsManager builds proxies standing in for the settings: the units settings keep
 * the one listener last registered in mListener and clear it when that same listener is removed.
 * CountingContentView counts updateView calls instead of drawing. The test attaches the view
 * through an activity, fires a unit change through the stored listener, then detaches it and
 * expects the listener gone.
 */
package com.belronor.android.framework.map.overlay.geodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A callout's content follows the measurement units while it is shown: attached, it is redrawn on
 * each unit change; detached, it no longer listens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WSIMapGeoCalloutContentViewTest {

	/**
	 * Keeps the one registered listener, as the units settings would.
	 */
	private OnMeasurementUnitsChangedListener mListener;

	/**
	 * getSettings returns the units proxy only when asked for WSIMapMeasurementUnitsSettings; any
	 * other call returns null.
	 */
	private WSIMapSettingsManager settingsManager() {
		final WSIMapMeasurementUnitsSettings units = (WSIMapMeasurementUnitsSettings) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {WSIMapMeasurementUnitsSettings.class}, new InvocationHandler() {
					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args) {
						if ("addOnMeasurementUnitsChangedListener".equals(method.getName())) {
							// A later registration replaces an earlier one, since only one
							// listener is kept.
							mListener = (OnMeasurementUnitsChangedListener) args[0];
						} else if ("removeOnMeasurementUnitsChangedListener".equals(method.getName()) && mListener == args[0]) {
							mListener = null;
						}
						return null;
					}
				});
		return (WSIMapSettingsManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WSIMapSettingsManager.class}, new InvocationHandler() {
					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args) {
						return "getSettings".equals(method.getName()) && args[0] == WSIMapMeasurementUnitsSettings.class ? units : null;
					}
				});
	}

	private static class CountingContentView extends WSIMapGeoCalloutContentView {
		int mUpdates;

		CountingContentView(final TextView content, final WSIMapSettingsManager settingsManager) {
			// The third argument is passed as null; the constructor places the content view inside
			// this view.
			super(content, settingsManager, null);
		}

		@Override
		protected void updateView() {
			++mUpdates;
		}
	}

	@Test
	public void contentIsRedrawnOnUnitChangesOnlyWhileShown() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final TextView content = new TextView(activity);
		final CountingContentView view = new CountingContentView(content, settingsManager());
		// The constructor made the content a child of the callout view.
		assertEquals(view, content.getParent());

		activity.setContentView(view);
		// Snapshot after attaching, since attaching may already update the view; only the change
		// that follows is counted.
		final int updatesWhenShown = view.mUpdates;
		mListener.onTemperatureUnitChanged(TemperatureUnit.values()[0]);
		// Exactly one redraw for one unit change.
		assertEquals(updatesWhenShown + 1, view.mUpdates);

		activity.setContentView(new TextView(activity));
		// Replacing the activity's content detaches the view, which must unregister its listener.
		assertNull(mListener);
	}
}
