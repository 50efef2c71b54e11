/*
 * Adds a text font to the panel colours inherited from SimpleWeatherPanel; the font stays null
 * until the skin sets one.
 */
package com.belronor.android.framework.app.settings.skin;

/**
 * Skin of a panel showing one text: the panel's colours plus the text font (<CurrentTextFont>).
 */
public class WeatherTextPanel extends SimpleWeatherPanel {

	private TextFont currentTextFont;

	public TextFont getCurrentTextFont() {
		return currentTextFont;
	}

	public void setCurrentTextFont(final TextFont currentTextFont) {
		this.currentTextFont = currentTextFont;
	}
}
