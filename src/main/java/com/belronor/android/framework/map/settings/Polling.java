/*
 * Immutable value pairing a polling count with its unit. Conversion to milliseconds is left to the
 * unit, and equality covers both fields.
 */
package com.belronor.android.framework.map.settings;

/**
 * A polling interval as configured: a value and its unit.
 */
public class Polling {

	private final PollingUnit mUnit;
	private final int mValue;

	public Polling(final PollingUnit unit, final int value) {
		// A null unit becomes UNDEFINED, so mUnit is never null and hashCode, equals and the
		// conversion need no null checks.
		mUnit = (unit == null) ? PollingUnit.UNDEFINED : unit;
		mValue = value;
	}

	public PollingUnit getUnit() {
		return mUnit;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * The interval in milliseconds; -1 when the unit is missing or unknown, which callers read as
	 * "no polling interval set".
	 */
	public long getPollingIntervalInMilliseconds() {
		// For example, 5 with MIN gives 5 * 60000 = 300000.
		return mUnit.toMilliseconds(mValue);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mUnit.hashCode();
		result = prime * result + mValue;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final Polling other = (Polling) obj;
		// Units are enum constants, so comparing them by identity is enough.
		return mUnit == other.mUnit && mValue == other.mValue;
	}

	@Override
	public String toString() {
		return "Polling [" + mValue + " " + mUnit + "]";
	}
}
