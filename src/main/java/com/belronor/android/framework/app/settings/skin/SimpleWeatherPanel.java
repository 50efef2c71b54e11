/*
 * Mutable holder for a panel's colours, set while the skin is read. The background colour stays 0
 * and the stroke stays null until they are set; WeatherTextPanel adds a font on top.
 */
package com.belronor.android.framework.app.settings.skin;

/**
 * Skin of a panel: background colour (<BackgroundColor>) and outline (<StrokeColor>).
 */
public class SimpleWeatherPanel {

	private int backgroundColor;
	private StrokeColor strokeColor;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public StrokeColor getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(final StrokeColor strokeColor) {
		this.strokeColor = strokeColor;
	}
}
