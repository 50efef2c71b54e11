/*
 * Shows the given distance units as radio buttons on a settings screen. Each button gets its label
 * from getDisplayName. It is checked when its unit is the current distance unit in the shared
 * measurement-units settings.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppDistanceUnitsRadioGroupAdapterImpl
		extends AbstractWSIRadioGroupAdapter<DistanceUnit> {
	
	/**
	 * Read on each getView call, so a rebuilt row shows the setting at that moment.
	 */
	private final WSIMapMeasurementUnitsSettings mSettings;

	public BoatingAppDistanceUnitsRadioGroupAdapterImpl(WSIMapMeasurementUnitsSettings settings, 
			Context context, List<DistanceUnit> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		DistanceUnit units = getItem(position);
		button.setText(getDisplayName(units));
		// Enum constants are singletons, so identity comparison is enough, and only the button of
		// the current unit is checked.
		button.setChecked(mSettings.getCurrentDistanceUnits() == units);
		return button;
	}

	@Override
	protected String getDisplayName(DistanceUnit element) {
		String name = null;
		switch (element) {
		case MILES:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_distance_unit_mi);
			break;
		case KM:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_distance_unit_km);
			break;
		}
		return name;
	}

}
