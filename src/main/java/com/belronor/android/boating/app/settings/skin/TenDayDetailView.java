/*
 * Holds the styling values for the ten-day detail view: five int settings for background,
 * alternate background, outline and the two separators, plus seven TextFont settings for the date
 * and the label and value text of the condition, detail and middle blocks. Every field is written
 * by its own setter and read back by its own getter with no checks, copying or conversion. The
 * getters come first and the setters after them, in much the same field order.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.TextFont;

public class TenDayDetailView {

    /**
     * The five int fields default to 0 until set and accept any int, since nothing here validates
     * them.
     */
    private int             backgroundColor;
    private int             alternativeBackgroundColor;
    private int             outlineColor;
    /**
     * The top and bottom separators are stored as ints like the colors, but the code here does not
     * show how they are read.
     */
    private int             topSeparator;
    private int             bottomSeparator;

    /**
     * The seven font fields default to null until set; callers must handle a font that was never
     * configured.
     */
    private TextFont        tenDayDateTextFont;
    private TextFont        conditionLabelsTextFont;
    private TextFont        conditionValuesTextFont;
    private TextFont        detailValuesTextFont;
    private TextFont        detailLabelsTextFont;
    private TextFont        middleBlockLabelsTextFont;
    private TextFont        middleBlockValuesTextFont;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getAlternativeBackgroundColor() {
        return alternativeBackgroundColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getTopSeparator() {
        return topSeparator;
    }

    public int getBottomSeparator() {
        return bottomSeparator;
    }

    public TextFont getTenDayDateTextFont() {
        return tenDayDateTextFont;
    }

    public TextFont getConditionLabelsTextFont() {
        return conditionLabelsTextFont;
    }

    public TextFont getConditionValuesTextFont() {
        return conditionValuesTextFont;
    }
    
    public TextFont getDetailValuesTextFont() {
    	return detailValuesTextFont;
    }
    
    public TextFont getDetailLabelsTextFont() {
    	return detailLabelsTextFont;
    }

    public TextFont getMiddleBlockLabelsTextFont() {
        return middleBlockLabelsTextFont;
    }

    public TextFont getMiddleBlockValuesTextFont() {
        return middleBlockValuesTextFont;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setAlternativeBackgroundColor(int alternativeBackgroundColor) {
        this.alternativeBackgroundColor = alternativeBackgroundColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setTopSeparator(int topSeparator) {
        this.topSeparator = topSeparator;
    }

    public void setBottomSeparator(int bottomSeparator) {
        this.bottomSeparator = bottomSeparator;
    }

    public void setTenDayDateTextFont(TextFont tenDayDateTextFont) {
        this.tenDayDateTextFont = tenDayDateTextFont;
    }

    /**
     * The parameter is named labelsTextFont, but it is stored in conditionLabelsTextFont, the
     * field the matching getter returns.
     */
    public void setConditionLabelsTextFont(TextFont labelsTextFont) {
        this.conditionLabelsTextFont = labelsTextFont;
    }

    /**
     * As with the labels setter, the shorter parameter name is stored in conditionValuesTextFont.
     */
    public void setConditionValuesTextFont(TextFont valuesTextFont) {
        this.conditionValuesTextFont = valuesTextFont;
    }

    public void setDetailValuesTextFont(TextFont detailValuesTextFont) {
       this.detailValuesTextFont = detailValuesTextFont;
    }
    
    public void setDetailLabelsTextFont(TextFont detailLabelsTextFont) {
    	this.detailLabelsTextFont = detailLabelsTextFont;
    }
    
    public void setMiddleBlockLabelsTextFont(TextFont middleBlockLabelsTextFont) {
        this.middleBlockLabelsTextFont = middleBlockLabelsTextFont;
    }

    public void setMiddleBlockValuesTextFont(TextFont middleBlockValuesTextFont) {
        this.middleBlockValuesTextFont = middleBlockValuesTextFont;
    }

}
