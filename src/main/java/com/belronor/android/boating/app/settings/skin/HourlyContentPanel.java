/*
 * Style for the hourly forecast content on top of SimpleWeatherPanel. It holds separate fonts for
 * condition, precipitation, wind and temperature, a SimpleTextView style for the hour text, and
 * two int values for the top and row separators. Object fields stay null and ints stay 0 until
 * set, and no setter validates its argument.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.SimpleWeatherPanel;
import com.belronor.android.framework.app.settings.skin.TextFont;

public class HourlyContentPanel extends SimpleWeatherPanel{


	/**
	 * Each data column has its own font, so a caller must set all four to style every column.
	 */
	private TextFont conditionTextFont;
	private TextFont precipitationTextFont;
	private TextFont windTextFont;
	private TextFont tempTextFont;
	/**
	 * A full SimpleTextView style rather than a TextFont.
	 */
	private SimpleTextView hourText;
	/**
	 * Separate values for the top edge and for the lines between content rows. Both stay 0 until
	 * set, and this class does not interpret them.
	 */
	private int topSeparator;
	private int contentRowSeparator;

	public TextFont getConditionTextFont() {
		return conditionTextFont;
	}
	public TextFont getPrecipitationTextFont() {
		return precipitationTextFont;
	}
	public TextFont getWindTextFont() {
		return windTextFont;
	}
	public TextFont getTempTextFont() {
		return tempTextFont;
	}
	public SimpleTextView getHourText() {
		return hourText;
	}
	public void setConditionTextFont(TextFont conditionTextFont) {
		this.conditionTextFont = conditionTextFont;
	}
	public void setPrecipitationTextFont(TextFont precipitationTextFont) {
		this.precipitationTextFont = precipitationTextFont;
	}
	public void setWindTextFont(TextFont windTextFont) {
		this.windTextFont = windTextFont;
	}
	public void setTempTextFont(TextFont tempTextFont) {
		this.tempTextFont = tempTextFont;
	}
	public void setHourText(SimpleTextView hourText) {
		this.hourText = hourText;
	}
	public int getTopSeparator() {
		return topSeparator;
	}
	/**
	 * Stored as given, with no range check.
	 */
	public void setTopSeparator(int topSeparator) {
		this.topSeparator = topSeparator;
	}
	public int getContentRowSeparator() {
		return contentRowSeparator;
	}
	public void setContentRowSeparator(int contentRowSeparator) {
		this.contentRowSeparator = contentRowSeparator;
	}
}
