/*
 * Shows the location-based overlay features as radio buttons. Each button is labelled by
 * getDisplayName and checked when its feature is the one currently set in the location-based
 * overlay settings. The NOTHING choice lets the user turn the overlay off as a choice of its own.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppLboFeaturesRadioGroupAdapterImpl extends
		AbstractWSIRadioGroupAdapter<WSILocationBasedOverlayFeature> {
	
	/**
	 * Queried on each getView call to find which feature button to check.
	 */
	private final WSIMapLocationBasedOverlaySettings mSettings;

	public BoatingAppLboFeaturesRadioGroupAdapterImpl(WSIMapLocationBasedOverlaySettings settings, 
			Context context, List<WSILocationBasedOverlayFeature> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		WSILocationBasedOverlayFeature feautre = getItem(position);
		button.setText(getDisplayName(feautre));
		// Enum identity comparison: only the button of the current feature is checked.
		button.setChecked(mSettings.getCurrentLocationBasedOverlayFeature() == feautre);
		return button;
	}

	@Override
	protected String getDisplayName(WSILocationBasedOverlayFeature element) {
		String name = null;
		switch (element) {
		case COMPASS:
			name = getContext().getString(
					com.belronor.android.framework.R.string.layer_ToolsCompass);
			break;
		case RINGS:
			name = getContext().getString(
					com.belronor.android.framework.R.string.layer_ToolsRings);
			break;
		case NOTHING:
			name = getContext().getString(
					com.belronor.android.framework.R.string.layer_ToolsNone);
			break;
		}
		return name;
	}

}
