/*
 * Shows the weather alert notification modes as radio buttons. Each button is labelled by
 * getDisplayName and checked when its mode equals the mode stored in the app notification
 * settings.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WeatherAlertNotificationMode;
import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppNotificationModesRadioGroupAdapterImpl extends
		AbstractWSIRadioGroupAdapter<WeatherAlertNotificationMode> {
	
	/**
	 * Queried on each getView call, so the checked button follows the stored mode.
	 */
	private final WSIAppNotificationSettings mSettings;
	
	public BoatingAppNotificationModesRadioGroupAdapterImpl(WSIAppNotificationSettings settings, 
			Context context, List<WeatherAlertNotificationMode> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		WeatherAlertNotificationMode mode = getItem(position);
		button.setText(getDisplayName(mode));
		// Enum identity comparison: only the button of the stored mode is checked.
		button.setChecked(mSettings.getWeatherAlertNotificationMode() == mode);
		return button;
	}

	@Override
	protected String getDisplayName(WeatherAlertNotificationMode element) {
		String name = null;
		switch (element) {
		case ALL:
			name = getContext().getString(R.string.status_bar_alerts_all);
			break;
		case CRITICAL:
			name = getContext().getString(R.string.status_bar_alerts_critical);
			break;
		}
		return name;
	}

}
