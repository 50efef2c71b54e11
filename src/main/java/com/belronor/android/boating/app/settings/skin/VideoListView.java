/*
 * Holds two header styling values for the video list: a header text font and a header background
 * color as an int.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.TextFont;

public class VideoListView {

    private TextFont headerTextFont;
    /**
     * Defaults to 0 until set, while headerTextFont defaults to null; neither setter checks its
     * input.
     */
    private int headerBackgroundColor;

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public TextFont getHeaderTextFont() {
        return headerTextFont;
    }

    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public void setHeaderTextFont(TextFont headerTextFont) {
        this.headerTextFont = headerTextFont;
    }

}
