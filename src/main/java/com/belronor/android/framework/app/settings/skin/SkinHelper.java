/*
 * Static helpers that push skin styles onto TextViews. skinTextView applies the font first and
 * then, if the skin asks for one, a shadow. Every entry point returns early on null input.
 */
package com.belronor.android.framework.app.settings.skin;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Applies skin text styles to views. A missing style leaves the view as its layout made it.
 */
public final class SkinHelper {

	private SkinHelper() {
		// Forbid instantiation
	}

	/**
	 * Sets the view's typeface, colour and, when the skin gives one, its size (sp).
	 */
	public static void applyFontConfig(final TextFont font, final TextView view) {
		if ((font == null) || (view == null)) {
			return;
		}
		// The same style value picks the typeface and is passed to setTypeface. With no font name,
		// the system default family is used in that style.
		final int style = font.getFontTypeFace().getType();
		final Typeface typeface = TextUtils.isEmpty(font.getFontName())
				? Typeface.defaultFromStyle(style)
				: Typeface.create(font.getFontName(), style);
		view.setTypeface(typeface, style);
		view.setTextColor(font.getColor());
		// A size of 0 or less keeps the text size the layout set.
		if (font.getFontSize() > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getFontSize());
		}
	}

	/**
	 * Applies the font and, for a skin with a shadow, draws the outline as a shadow of the
	 * outline's width and colour.
	 */
	public static void skinTextView(final SimpleTextView skin, final TextView view) {
		if ((skin == null) || (view == null)) {
			return;
		}
		applyFontConfig(skin.getCurrentTextFont(), view);
		final StrokeColor stroke = skin.getStrokeColor();
		// The stroke width becomes the shadow radius, with zero offset. Example: a stroke of size
		// 2 gives a 2 px glow in the stroke colour, centred on the text.
		if (skin.isWithShadow() && (stroke != null) && (stroke.getSize() > 0)) {
			view.setShadowLayer(stroke.getSize(), 0, 0, stroke.getColor());
		}
	}
}
