/*
 * Immutable font description from the skin. The typeface string is turned into a FontTypeFace
 * once, in the constructor, and SkinHelper.applyFontConfig reads all four values to style a
 * TextView.
 */
package com.belronor.android.framework.app.settings.skin;

/**
 * A text style of the skin (<...TextFont fontName fontSize fontTypeface red green blue>): font
 * family, size in sp, typeface and colour.
 */
public class TextFont {

	private final String mFontName;
	private final int mFontSize;
	private final FontTypeFace mFontTypeFace;
	private final int mColor;

	/**
	 * @param fontTypeface typeface name as read by {@link FontTypeFace#getTypeFromString(String)}
	 * @param color colour as an ARGB int
	 */
	public TextFont(final String fontName, final int fontSize, final String fontTypeface, final int color) {
		mFontName = fontName;
		mFontSize = fontSize;
		// Converted here, so every later reader gets the parsed form rather than the raw string
		// from the configuration.
		mFontTypeFace = FontTypeFace.getTypeFromString(fontTypeface);
		mColor = color;
	}

	public String getFontName() {
		return mFontName;
	}

	/**
	 * Size in sp; 0 when the skin gives none.
	 */
	public int getFontSize() {
		return mFontSize;
	}

	public FontTypeFace getFontTypeFace() {
		return mFontTypeFace;
	}

	public int getColor() {
		return mColor;
	}

	@Override
	public String toString() {
		return "TextFont [" + mFontName + ", " + mFontSize + ", " + mFontTypeFace + ", #" + Integer.toHexString(mColor) + "]";
	}
}
