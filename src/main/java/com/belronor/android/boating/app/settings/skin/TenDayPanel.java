/*
 * Adds a day text font to the inherited simple weather panel settings; it stays null until
 * setDayTextFont is called.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.SimpleWeatherPanel;
import com.belronor.android.framework.app.settings.skin.TextFont;

public class TenDayPanel extends SimpleWeatherPanel {

    private TextFont dayTextFont;

    public TextFont getDayTextFont() {
        return dayTextFont;
    }

    public void setDayTextFont(TextFont dayTextFont) {
        this.dayTextFont = dayTextFont;
    }
}
