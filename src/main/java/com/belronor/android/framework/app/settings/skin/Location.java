/*
 * Value object for one zip code from the skin. Equality and hash both go by the zip code alone,
 * and two null zip codes count as equal, so locations work as set members and map keys.
 */
package com.belronor.android.framework.app.settings.skin;

/**
 * A location the skin gives new users (<Location zipcode>). Equal zip codes are the same
 * location.
 */
public class Location {

	private final String mZipCode;

	public Location(final String zipCode) {
		mZipCode = zipCode;
	}

	public String getZipCode() {
		return mZipCode;
	}

	@Override
	public int hashCode() {
		return (mZipCode == null) ? 0 : mZipCode.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		// Comparing classes means an instance of a subclass never equals a plain Location.
		if (obj == null || getClass() != obj.getClass())
			return false;
		final Location other = (Location) obj;
		return (mZipCode == null) ? other.mZipCode == null : mZipCode.equals(other.mZipCode);
	}

	@Override
	public String toString() {
		return "Location [" + mZipCode + "]";
	}
}
