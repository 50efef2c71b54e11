/*
 * Robolectric tests drive the singleton tracker through onFeatureNotInUse and read its count
 * straight from the default shared preferences, under the key in
 * R.string.ten_day_details_unuse_count_key. The tip can only appear through a navigator attached
 * with setNavigator. It is fetched from that navigator by dialog id 10022, after pending fragment
 * transactions have run. Each test frees the singleton afterwards, so no navigator or count
 * carries over into the next test.
 */
package com.belronor.android.boating.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.DefaultNavigator;
import com.belronor.android.intellicast.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 10-day screen counts each showing in which the details were not asked for; the twentieth
 * brings up the tip about the details through the screen's navigator and the count starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class TenDayDetailsUsageTrackerTest {

	@After
	public void freeTracker() {
		// Without this, the next test's getInstance could return the object still tied to this
		// test's activity and navigator.
		TenDayDetailsUsageTracker.freeInstance();
	}

	@Test
	public void twentiethShowingWithoutDetailsBringsTheTipAndCountsAgain() {
		final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final DefaultNavigator navigator = new DefaultNavigator(activity);
		final TenDayDetailsUsageTracker tracker = TenDayDetailsUsageTracker.getInstance();
		// The tip dialog is later looked up on this same navigator, so the test has to keep its
		// own reference to it.
		tracker.setNavigator(navigator, activity, 2);

		// Nineteen calls stay one below the twentieth showing that brings the tip, so no dialog is
		// expected yet.
		for (int i = 0; i < 19; i++) {
			tracker.onFeatureNotInUse(activity);
		}
		// The dialog is shown through a fragment transaction, so pending ones are run first;
		// otherwise a tip already shown could still read as absent.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNull(navigator.getDialog(10022));
		final String countKey = activity.getString(R.string.ten_day_details_unuse_count_key);
		// The -1 default tells a missing key apart from a stored count, so 19 proves every call
		// was saved.
		assertEquals(19, PreferenceManager.getDefaultSharedPreferences(activity).getInt(countKey, -1));

		// This is call 19 + 1 = 20, the threshold.
		tracker.onFeatureNotInUse(activity);
		activity.getSupportFragmentManager().executePendingTransactions();

		assertNotNull(navigator.getDialog(10022));
		// Reading the message view proves that the dialog under id 10022 is the 10-day details tip
		// and not some other dialog.
		final TextView message = (TextView) navigator.getDialog(10022).asAlertDialogFragment().getDialog()
				.findViewById(com.belronor.android.framework.app.R.id.wsi_alert_dialog_fragment_content_message_text);
		assertEquals(activity.getString(R.string.android_feature_tip_message_10_day_details),
				message.getText().toString());
		// After the tip the stored count is 0, not 20, so counting starts over.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt(countKey, -1));
	}

	@Test
	public void withoutANavigatorTheCountGoesOnPastTheThreshold() {
		final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final TenDayDetailsUsageTracker tracker = TenDayDetailsUsageTracker.getInstance();
		tracker.setNavigator(new DefaultNavigator(activity), activity, 2);
		// Releasing the navigator right after attaching it leaves the tracker with none, which is
		// the case under test.
		tracker.releaseNavigator();

		// Twenty-one calls pass the threshold by one; a count of 21 shows it neither reset at 20
		// nor stopped counting.
		for (int i = 0; i < 21; i++) {
			tracker.onFeatureNotInUse(activity);
		}

		assertEquals(21, PreferenceManager.getDefaultSharedPreferences(activity).getInt(
				activity.getString(R.string.ten_day_details_unuse_count_key), -1));
	}
}
