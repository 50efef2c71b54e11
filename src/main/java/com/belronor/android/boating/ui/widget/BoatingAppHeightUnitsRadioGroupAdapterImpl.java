/*
 * Shows the given height units as radio buttons. Each button is labelled by getDisplayName and
 * checked when its unit equals the current height unit in the shared measurement-units settings.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belronor.android.framework.app.ui.widget.AbstractWSIRadioGroupAdapter;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.intellicast.R;

import java.util.List;

public class BoatingAppHeightUnitsRadioGroupAdapterImpl
		extends AbstractWSIRadioGroupAdapter<HeightUnit> {
	
	/**
	 * Queried on each getView call, so every rebuilt button reflects the current height unit.
	 */
	private final WSIMapMeasurementUnitsSettings mSettings;

	public BoatingAppHeightUnitsRadioGroupAdapterImpl(WSIMapMeasurementUnitsSettings settings, 
			Context context, List<HeightUnit> elements) {
		super(context, elements);
		this.mSettings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is inflated from the horizontal radio-button layout for every position,
		// with no parent attached.
		RadioButton button = (RadioButton) mLayoutInflater.inflate(
				R.layout.wsi_horizontal_radio_button, null);
		HeightUnit units = getItem(position);
		button.setText(getDisplayName(units));
		// Enum identity comparison: only the button of the current unit is checked.
		button.setChecked(mSettings.getCurrentHeightUnits() == units);
		return button;
	}

	@Override
	protected String getDisplayName(HeightUnit element) {
		String name = null;
		switch (element) {
		case FEET:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_height_unit_feet);
			break;
		case METER:
			name = getContext().getString(
					com.belronor.android.framework.R.string.settings_height_unit_meter);
			break;
		}
		return name;
	}

}
