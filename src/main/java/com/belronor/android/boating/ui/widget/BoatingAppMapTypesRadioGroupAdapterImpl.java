/*
 * Shows the given map types as radio buttons. Each button is labelled by getDisplayName and
 * checked when its type equals the map view type in the map skin settings, so the selected button
 * follows the current map type each time a row is built.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppMapTypesRadioGroupAdapterImpl
		extends AbstractWSIRadioGroupAdapter<WSIMapType> {

	/**
	 * Queried on each getView call to decide which button is checked.
	 */
	private final WSIMapSkinSettings mSettings;
	
	public BoatingAppMapTypesRadioGroupAdapterImpl(WSIMapSkinSettings settings, 
			Context context, List<WSIMapType> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		WSIMapType type = getItem(position);
		button.setText(getDisplayName(type));
		// Enum identity comparison: only the button of the current map type is checked.
		button.setChecked(mSettings.getMapViewType() == type);
		return button;
	}

	@Override
	protected String getDisplayName(WSIMapType element) {
		String name = null;
		switch (element) {
		case HYBRID:
			name = getContext().getString(
					com.belronor.android.framework.R.string.android_MapTypeHybrid);
			break;
		case NORMAL:
			name = getContext().getString(
					com.belronor.android.framework.R.string.android_MapTypeNormal);
			break;
		case SATELLITE:
			name = getContext().getString(
					com.belronor.android.framework.R.string.android_MapTypeSatellite);
			break;
		case TERRAIN:
			name = getContext().getString(
					com.belronor.android.framework.R.string.android_MapTypeTerrain);
			break;
		}
		return name;
	}

}
