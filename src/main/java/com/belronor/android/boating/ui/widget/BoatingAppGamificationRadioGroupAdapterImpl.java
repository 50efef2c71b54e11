/*
 * Shows on/off choices for gamification as radio buttons. Each is labelled by getDisplayName and
 * checked when its value matches the gamification flag in the app settings. The caller supplies
 * the list of Boolean options.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppGamificationRadioGroupAdapterImpl extends AbstractWSIRadioGroupAdapter<Boolean> {

	private final WSIAppGamificationSettings mSettings;
	
	public BoatingAppGamificationRadioGroupAdapterImpl(WSIAppGamificationSettings settings, Context context,
			List<Boolean> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(R.layout.wsi_horizontal_radio_button, null);
		Boolean option = getItem(position);
		button.setText(getDisplayName(option));
		// With gamification enabled, the true option is the one checked and false is left
		// unchecked.
		button.setChecked(mSettings.isGamificationEnabled() == option);
		return button;
	}

	@Override
	protected String getDisplayName(Boolean element) {
		final String displayName;
		if (element) {
			displayName = getContext().getString(R.string.android_settings_gamification_on);
		} else {
			displayName = getContext().getString(R.string.android_settings_gamification_off);
		}
		return displayName;
	}

}
