/*
 * Converts configured layer transparencies between the percent and alpha scales, and into the
 * alpha used for drawing. Each unit knows its range, and a conversion maps a value through its
 * fraction of the source range. UNDEFINED is treated as a 0 to 100 scale.
 */
package com.belronor.android.framework.map.settings;

/**
 * Units a layer transparency may be configured in (the units attribute of <Transparency>). A
 * value is converted to a drawable alpha (0 opaque-less .. 255 fully opaque) by
 * {@link #getActualValue(int)}: transparency 0 means fully opaque.
 */
public enum TransparencyUnit {
	PERCENTS(0, 100),
	ALPHA(0, 255),
	UNDEFINED(0, 100);

	private static final int MAX_ALPHA = 255;

	private final int mMinValue;
	private final int mMaxValue;

	private TransparencyUnit(final int minValue, final int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	/**
	 * Converts a transparency given in another unit to this unit, rounding to the nearest value
	 * and clamping to this unit's range.
	 */
	public int valueOf(final int value, final TransparencyUnit unit) {
		// A null source unit is read as UNDEFINED, the 0 to 100 scale.
		final TransparencyUnit from = (unit == null) ? UNDEFINED : unit;
		// When the units are the same, the value is only clamped, so 300 ALPHA to ALPHA gives 255.
		if (from == this) {
			return clamp(value);
		}
		final float fraction = (float) (value - from.mMinValue) / (from.mMaxValue - from.mMinValue);
		// For example, 50 PERCENTS to ALPHA: the fraction is 0.5 and 0.5 * 255 = 127.5, which
		// rounds to 128. Clamping happens only after scaling, so 150 percent gives 383, which is
		// then clamped to 255.
		return clamp(Math.round(mMinValue + fraction * (mMaxValue - mMinValue)));
	}

	/**
	 * Returns the drawable alpha for a transparency given in this unit.
	 */
	public int getActualValue(final int transparency) {
		final int alphaTransparency = ALPHA.valueOf(transparency, this);
		// For example, 25 PERCENTS is 63.75 alpha, rounded to 64, so the drawn alpha is 255 - 64 =
		// 191.
		return MAX_ALPHA - alphaTransparency;
	}

	/**
	 * Case-insensitive. Null or unknown names give UNDEFINED and never throw.
	 */
	public static TransparencyUnit getUnitFromString(final String unit) {
		if (unit != null) {
			try {
				// Surrounding blanks are trimmed first, so " alpha " gives ALPHA.
				return valueOf(unit.trim().toUpperCase());
			} catch (IllegalArgumentException e) {
				return UNDEFINED;
			}
		}
		return UNDEFINED;
	}

	private int clamp(final int value) {
		// The bounds come from this unit, so ALPHA clamps to 0..255 and PERCENTS to 0..100.
		return Math.max(mMinValue, Math.min(mMaxValue, value));
	}
}
