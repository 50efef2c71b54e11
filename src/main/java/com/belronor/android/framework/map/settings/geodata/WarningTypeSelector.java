/*
 * Value key pairing a type and a sub type, used to pick a warning polygon style. equals and
 * hashCode both compare only the two strings and treat nulls as equal.
 */
package com.belronor.android.framework.map.settings.geodata;

/**
 * Selects the drawing style of a watch/warning polygon by its significance (W, A, Y, ...) and
 * phenomenon code. Equal codes select the same style.
 */
public class WarningTypeSelector {

	private final String mType;
	private final String mSubType;

	public WarningTypeSelector(final String type, final String subType) {
		mType = type;
		mSubType = subType;
	}

	public String getType() {
		return mType;
	}

	public String getSubType() {
		return mSubType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard multiply-by-31 combination; a null field contributes 0, so two selectors with
		// the same nulls hash alike.
		result = prime * result + ((mType == null) ? 0 : mType.hashCode());
		result = prime * result + ((mSubType == null) ? 0 : mSubType.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		// Requires an exact class match, so a subclass instance never equals a base instance.
		if (obj == null || getClass() != obj.getClass())
			return false;
		final WarningTypeSelector other = (WarningTypeSelector) obj;
		return ((mType == null) ? other.mType == null : mType.equals(other.mType))
				&& ((mSubType == null) ? other.mSubType == null : mSubType.equals(other.mSubType));
	}

	@Override
	public String toString() {
		return "WarningTypeSelector [" + mType + ", " + mSubType + "]";
	}
}
