/*
 * Shows one weather alert taken from the fragment's arguments. Each onStart reads the alert again
 * and rebuilds the display: the header text and severity background, and a list adapter holding
 * one row for the validity period, then the area and the bulletin when they are present. The
 * dialog builders are registered with the shared master dialog provider under this screen's id.
 */
package com.belronor.android.boating.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.intellicast.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Alert details (destination 1001, over the alerts list): the alert given under
 * "alert_details_alert", its headline on its severity's background, then the time it is in force,
 * the area and the bulletin.
 */
public class AlertDetailsFragment extends BoatingAppFragment {

	private TextView mHeader;

	private ArrayAdapter<String> mTextsAdapter;

	@Override
	protected int getScreenId() {
		return 1001;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_alert_details;
	}

	@Override
	protected IApplicationScreenDetails getScreenDetails() {
		return ApplicationScreenDetails.ALERT_DETAILS;
	}

	@Override
	protected void initDialogBuilders() {
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider).initDialogFragmentBuilders(
				getScreenId());
	}

	@Override
	protected void initializeContent(LayoutInflater inflater, View content) {
		super.initializeContent(inflater, content);

		mHeader = (TextView) content.findViewById(R.id.alert_screen_content_header);
		// The adapter starts empty; showAlert fills it on each start.
		mTextsAdapter = new ArrayAdapter<String>(content.getContext(), R.layout.alert_list_textitem,
				R.id.alert_list_textitem, new ArrayList<String>());
		((ListView) content.findViewById(R.id.alert_details_list)).setAdapter(mTextsAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();

		// the navigator puts the alert in the arguments each time it shows this screen
		final Bundle arguments = getArguments();
		// With no arguments or no alert under the key, the screen shows an empty header and no
		// rows.
		final WeatherAlert alert = arguments == null ? null : (WeatherAlert) arguments
				.getParcelable("alert_details_alert");
		showAlert(alert);
	}

	private void showAlert(WeatherAlert alert) {
		// Clearing first keeps rows from piling up when the screen starts again.
		mTextsAdapter.clear();
		if (alert == null) {
			mHeader.setText("");
			return;
		}

		mHeader.setText(alert.getHeadline());
		// The drawable name is the prefix followed by the alert type's severity string, so each
		// severity needs a drawable of that name.
		mHeader.setBackgroundDrawable(ResourceUtils.getResourceDrawable("alert_title_background_"
				+ alert.getType().getStrSeverity(), getActivity()));

		// The pattern is chosen between the 12-hour and the 24-hour string resource, and both
		// times use it.
		final SimpleDateFormat formatter = new SimpleDateFormat(DateTimeHelper.chooseFormat(
				R.string.alerts_actual_time_pattern, R.string.alerts_actual_time_pattern_h24, getActivity()));
		// The validity row is always first; the two formatted times fill the resource's first and
		// second placeholders.
		mTextsAdapter.add(MessageFormat.format(getString(R.string.alert_validity_positioned_text),
				formatter.format(alert.getStartTime()), formatter.format(alert.getEndTime())));
		// Rows for an empty area or bulletin are left out, so the list holds one to three rows.
		if (!TextUtils.isEmpty(alert.getGeographicName())) {
			mTextsAdapter.add(alert.getGeographicName());
		}
		if (!TextUtils.isEmpty(alert.getBulletin())) {
			mTextsAdapter.add(alert.getBulletin());
		}
	}
}
