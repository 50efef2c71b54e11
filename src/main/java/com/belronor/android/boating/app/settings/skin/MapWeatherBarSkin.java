/*
 * Holds the three fonts for the map weather bar: one for the current temperature, and a label font
 * and a value font for the next-six-hours section. It is a plain holder with paired getters and
 * setters, no defaults and no checks.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.TextFont;

public class MapWeatherBarSkin {
    /**
     * Each font field is null until its setter runs, so readers must cope with an unset font.
     */
    private TextFont currentTemperatureFont;
    private TextFont nextSixHoursLabelFont;
    private TextFont nextSixHoursValueFont;


	
	public TextFont getCurrentTemperatureFont() {
		return currentTemperatureFont;
	}
	public void setCurrentTemperatureFont(TextFont currentTemperatureFont) {
		this.currentTemperatureFont = currentTemperatureFont;
	}
	public TextFont getNextSixHoursLabelFont() {
		return nextSixHoursLabelFont;
	}
	public void setNextSixHoursLabelFont(TextFont nextSixHoursLabelFont) {
		this.nextSixHoursLabelFont = nextSixHoursLabelFont;
	}
	public TextFont getNextSixHoursValueFont() {
		return nextSixHoursValueFont;
	}
	public void setNextSixHoursValueFont(TextFont nextSixHoursValueFont) {
		this.nextSixHoursValueFont = nextSixHoursValueFont;
	}
	
    
    
}
