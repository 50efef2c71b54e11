package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.utils.UnitsConvertor;

/**
 * Sweep arm length kept in its configured unit plus a value converted to meters.
 */
public class SweepArmLength {
    /**
	 * The sweep arm length unit.
	 */
	private SweepArmLengthUnit mSweepArmLengthUnit;
	
	/**
	 * The sweep arm length in meters.
	 */
	private int mSweepArmLengthInMeters;
	
	/**
	 * Instantiates a new sweep arm length.
	 *
	 * @param sweepArmLengthUnit the sweep arm length unit
	 * @param sweepArmLength the sweep arm length in the given unit
	 */
	public SweepArmLength(SweepArmLengthUnit sweepArmLengthUnit, int sweepArmLength) {
		this.mSweepArmLengthUnit = sweepArmLengthUnit;
		
		// A null unit throws NullPointerException on the switch. UNDEFINED gives -1 meters.
		switch (sweepArmLengthUnit) {
		case KILOMETERS:
			this.mSweepArmLengthInMeters = UnitsConvertor.convertKMToMeters(sweepArmLength);
			break;
		case MILES:
			// Miles and nautical miles are first converted to kilometers, then to meters. Any
			// rounding in either step can add up.
			this.mSweepArmLengthInMeters = UnitsConvertor.convertKMToMeters(UnitsConvertor.convertMilesToKM(sweepArmLength));
			break;
		case NAUTICAL_MILES:
			this.mSweepArmLengthInMeters = UnitsConvertor.convertKMToMeters(UnitsConvertor.convertNMIToKM(sweepArmLength));
			break;
		default:
			this.mSweepArmLengthInMeters = -1;
			break;
		}
	}
		
	/**
	 * Gets the sweep arm length unit.
	 *
	 * @return the sweep arm length unit
	 */
	public SweepArmLengthUnit getSweepArmLengthUnit() {
		return this.mSweepArmLengthUnit;
	}

	/**
	 * Gets the sweep arm length in meters.
	 *
	 * @return the sweep arm length in meters
	 */
	public int getSweepArmLengthInMeters() {
		return mSweepArmLengthInMeters;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mSweepArmLengthInMeters;
		result = prime * result + ((mSweepArmLengthUnit == null) ? 0 : mSweepArmLengthUnit.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SweepArmLength other = (SweepArmLength) obj;
		if (mSweepArmLengthInMeters != other.mSweepArmLengthInMeters)
			return false;
		if (mSweepArmLengthUnit != other.mSweepArmLengthUnit)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SweepArmLength [mSweepArmLengthUnit=" + mSweepArmLengthUnit + ", mSweepArmLengthInMeters=" + mSweepArmLengthInMeters
				+ "]";
	}	
}
