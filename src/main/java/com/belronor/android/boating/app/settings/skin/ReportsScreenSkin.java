/*
 * Groups the four fonts used by the reports screen: title, no-data label, column items and column
 * headers. It has no logic, so any value, null included, is stored and returned unchanged.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.TextFont;

public class ReportsScreenSkin {

    /**
     * All four fields start as null; the getters return whatever was last set, with no fallback.
     */
    private TextFont screenTitleFont;
    private TextFont noDataLabelFont;
    private TextFont columnItemFont;
    private TextFont columnHeaderFont;
    
	public TextFont getScreenTitleFont() {
		return screenTitleFont;
	}
	public TextFont getNoDataLabelFont() {
		return noDataLabelFont;
	}
	public TextFont getColumnItemFont() {
		return columnItemFont;
	}
	public TextFont getColumnHeaderFont() {
		return columnHeaderFont;
	}
	public void setColumnItemFont(TextFont columnItemFont) {
		this.columnItemFont = columnItemFont;
	}
	public void setColumnHeaderFont(TextFont columnHeaderFont) {
		this.columnHeaderFont = columnHeaderFont;
	}
	public void setScreenTitleFont(TextFont screenTitleFont) {
		this.screenTitleFont = screenTitleFont;
	}
	public void setNoDataLabelFont(TextFont noDataLabelFont) {
		this.noDataLabelFont = noDataLabelFont;
	}


    
    
}
