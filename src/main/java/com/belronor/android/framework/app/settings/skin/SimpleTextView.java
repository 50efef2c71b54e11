/*
 * Mutable holder filled field by field while the skin is read. SkinHelper.skinTextView reads all
 * three fields to style a TextView. A field left unset (a null font or stroke, or a false shadow
 * flag) just skips that part of the styling.
 */
package com.belronor.android.framework.app.settings.skin;

/**
 * Skin of a single text view: its font (<CurrentTextFont>), outline (<StrokeColor>) and whether
 * the outline is drawn as a shadow (isShadow attribute).
 */
public class SimpleTextView {

	private TextFont currentTextFont;
	private StrokeColor strokeColor;
	private boolean withShadow;

	public TextFont getCurrentTextFont() {
		return currentTextFont;
	}

	public void setCurrentTextFont(final TextFont currentTextFont) {
		this.currentTextFont = currentTextFont;
	}

	public StrokeColor getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(final StrokeColor strokeColor) {
		this.strokeColor = strokeColor;
	}

	public boolean isWithShadow() {
		return withShadow;
	}

	public void setWithShadow(final boolean withShadow) {
		this.withShadow = withShadow;
	}
}
