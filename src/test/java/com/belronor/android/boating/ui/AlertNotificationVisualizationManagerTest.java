/*
 * Checks that an alert-tab indicator follows the alert list it is given. The test builds a badge
 * by hand: a frame layout holding an image view and a text view under the two indicator ids. It
 * wraps the badge in a NavigationItemIndicator registered with one manager, then feeds three lists
 * in turn. The same manager and badge carry state from one update to the next, so the order of the
 * three updates is part of what is tested.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.boating.ui.widget.NavigationItemIndicator;
import com.belronor.android.framework.app.weather.AlertType;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.intellicast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The alerts tab's indicator shows the icon of the first alert's severity while there are alerts,
 * and goes away when there are none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class AlertNotificationVisualizationManagerTest {

	@Test
	public void indicatorShowsTheFirstAlertsSeverityAndHidesWithoutAlerts() {
		final Context context = RuntimeEnvironment.getApplication();
		final FrameLayout badge = new FrameLayout(context);
		final ImageView icon = new ImageView(context);
		icon.setId(R.id.navigation_bar_item_indicator);
		badge.addView(icon);
		final TextView label = new TextView(context);
		label.setId(R.id.navigation_bar_item_indicator_text);
		badge.addView(label);
		// Starting the badge GONE means the first VISIBLE assertion can only pass if the update
		// turned the badge on.
		badge.setVisibility(View.GONE);

		final AlertNotificationVisualizationManager manager = new AlertNotificationVisualizationManager();
		manager.addNavigationItemIndicator(new NavigationItemIndicator(badge));

		// WARNING sits at index 0 and ADVISORY at index 1, so expecting alert_warning shows that
		// the icon comes from the head of the list.
		manager.onAlertInfoUpdated(Arrays.asList(alert(AlertType.WARNING, "a"), alert(AlertType.ADVISORY, "b")),
				context);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// A Drawable does not keep its resource id, so Robolectric's shadow is asked which
		// resource the drawable was created from.
		assertEquals(R.drawable.alert_warning, shadowOf(icon.getDrawable()).getCreatedFromResId());

		manager.onAlertInfoUpdated(Collections.singletonList(alert(AlertType.WATCH, "c")), context);
		assertEquals(R.drawable.alert_watch, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The explicit type argument gives the empty list the WeatherAlert element type the method
		// parameter takes.
		manager.onAlertInfoUpdated(Collections.<WeatherAlert>emptyList(), context);
		assertEquals(View.GONE, badge.getVisibility());
	}

	/**
	 * Only the type, the headline and the id differ between alerts; every other argument is null
	 * or an empty string.
	 */
	private static WeatherAlert alert(AlertType type, String id) {
		return new WeatherAlert(type, type.getStrSeverity(), null, null, "Headline " + id, "", "", "", "", id, null);
	}
}
