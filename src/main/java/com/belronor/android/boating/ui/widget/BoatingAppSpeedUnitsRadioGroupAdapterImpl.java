/*
 * Shows the given speed units as radio buttons. Each button is labelled by getDisplayName and
 * checked when its unit equals the current speed unit in the shared measurement-units settings.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppSpeedUnitsRadioGroupAdapterImpl extends
		AbstractWSIRadioGroupAdapter<SpeedUnit> {
	
	/**
	 * Queried on each getView call, so a rebuilt button reflects the current speed unit.
	 */
	private final WSIMapMeasurementUnitsSettings mSettings;

	public BoatingAppSpeedUnitsRadioGroupAdapterImpl(WSIMapMeasurementUnitsSettings settings, 
			Context context, List<SpeedUnit> elements) {
		super(context, elements);
		this.mSettings = settings;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		SpeedUnit units = getItem(position);
		button.setText(getDisplayName(units));
		// Enum identity comparison: only the button of the current unit is checked.
		button.setChecked(mSettings.getCurrentSpeedUnits() == units);
		return button;
	}

	@Override
	protected String getDisplayName(SpeedUnit element) {
		String name = null;
		switch (element) {
		case MPH:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_speed_unit_mph);
			break;
		case KPH:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_speed_unit_kph);
			break;
		}
		return name;
	}

}
