/*
 * Shows the given temperature units as radio buttons. Each button is labelled by getDisplayName
 * and checked when its unit equals the current temperature unit in the shared measurement-units
 * settings.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppTemperatureUnitsRadioGroupAdapterImpl
		extends AbstractWSIRadioGroupAdapter<TemperatureUnit> {
	
	/**
	 * Queried on each getView call to decide which button is checked.
	 */
	private final WSIMapMeasurementUnitsSettings mSettings;

	public BoatingAppTemperatureUnitsRadioGroupAdapterImpl(WSIMapMeasurementUnitsSettings settings, 
			Context context, List<TemperatureUnit> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		TemperatureUnit units = getItem(position);
		button.setText(getDisplayName(units));
		// Enum identity comparison: only the button of the current unit is checked.
		button.setChecked(mSettings.getCurrentTemperatureUnits() == units);
		return button;
	}

	@Override
	protected String getDisplayName(TemperatureUnit element) {
		String name = null;
		switch (element) {
		case C:
			name = getContext().getString(R.string.settings_temp_unit_c);
			break;
		case F:
			name = getContext().getString(R.string.settings_temp_unit_f);
			break;
		}
		return name;
	}

}
