/*
 * Shows the given pressure units as radio buttons. Each button is labelled by getDisplayName and
 * checked when its unit equals the current pressure unit in the shared measurement-units settings.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppPressureUnitsRadioGroupAdapterImpl
		extends AbstractWSIRadioGroupAdapter<PressureUnit> {
	
	/**
	 * Queried on each getView call, so a rebuilt button reflects the current pressure unit.
	 */
	private final WSIMapMeasurementUnitsSettings mSettings;

	public BoatingAppPressureUnitsRadioGroupAdapterImpl(WSIMapMeasurementUnitsSettings settings, 
			Context context, List<PressureUnit> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		PressureUnit units = getItem(position);
		button.setText(getDisplayName(units));
		// Enum identity comparison: only the button of the current unit is checked.
		button.setChecked(mSettings.getCurrentPressureUnits() == units);
		return button;
	}

	@Override
	protected String getDisplayName(PressureUnit element) {
		String name = null;
		switch (element) {
		case INCHES:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_pressure_unit_inches);
			break;
		case MILLIBARS:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_pressure_unit_mb);
			break;
		}
		return name;
	}

}
