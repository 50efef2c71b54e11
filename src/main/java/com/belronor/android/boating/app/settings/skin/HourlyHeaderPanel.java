/*
 * Adds a single extra font setting for date text to the inherited weather text panel styling, held
 * in one field with a plain getter and setter.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.TextFont;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;

public class HourlyHeaderPanel extends WeatherTextPanel {

    /**
     * Stays null until setDateTextFont is called; nothing here supplies a default.
     */
    private TextFont dateTextFont;

    public TextFont getDateTextFont() {
        return dateTextFont;
    }

    public void setDateTextFont(TextFont dateTextFont) {
        this.dateTextFont = dateTextFont;
    }
}
