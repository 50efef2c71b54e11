/*
 * Immutable pair of width and colour read from a StrokeColor element. SkinHelper uses the width as
 * a shadow radius and the colour as the shadow colour.
 */
package com.belronor.android.framework.app.settings.skin;

/**
 * An outline of the skin (<StrokeColor size red green blue>): width in pixels and colour.
 */
public class StrokeColor {

	private final int mSize;
	private final int mColor;

	public StrokeColor(final int size, final int color) {
		mSize = size;
		mColor = color;
	}

	public int getSize() {
		return mSize;
	}

	public int getColor() {
		return mColor;
	}

	@Override
	public String toString() {
		return "StrokeColor [" + mSize + ", #" + Integer.toHexString(mColor) + "]";
	}
}
