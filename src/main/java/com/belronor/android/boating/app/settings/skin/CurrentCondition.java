/*
 * Weather text panel style extended with an alternate background color and separate fonts for
 * values and for labels. The fields are plain and mutable and are never validated. The color stays
 * 0 until it is set, and this class does not interpret the int.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.TextFont;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;

public class CurrentCondition  extends WeatherTextPanel{
	private int alternativeBackgroundColor;
	/**
	 * The value and label fonts are independent, so either may be null while the other is set.
	 */
	private TextFont valuesTextFont;
	private TextFont labelsTextFont;

	public int getAlternativeBackgroundColor() {
		return alternativeBackgroundColor;
	}

	public TextFont getValuesTextFont() {
		return valuesTextFont;
	}

	public TextFont getLabelsTextFont() {
		return labelsTextFont;
	}

	public void setAlternativeBackgroundColor(int alternativeBackgroundColor) {
		this.alternativeBackgroundColor = alternativeBackgroundColor;
	}

	public void setValuesTextFont(TextFont valuesTextFont) {
		this.valuesTextFont = valuesTextFont;
	}

	public void setLabelsTextFont(TextFont labelsTextFont) {
		this.labelsTextFont = labelsTextFont;
	}
}
