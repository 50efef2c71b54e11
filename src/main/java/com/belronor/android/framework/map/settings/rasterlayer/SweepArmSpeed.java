package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Sweep arm speed as a raw value plus its unit. The no-argument constructor leaves the value at 0
 * and the unit null.
 */
public class SweepArmSpeed {	
	
	/**
	 * The sweep arm speed unit: milliseconds, seconds or minutes.
	 */
	private SweepArmSpeedUnit sweepArmSpeedUnit;
	
	/**
	 * The sweep arm speed value.
	 */
	private int sweepArmSpeed;	
	   
	
	/**
	 * Instantiates a new sweep arm speed instance.
	 */
	public SweepArmSpeed() {
		
	}
	
	
	/**
	 * Instantiates a new sweep arm speed instance.
	 *
	 * @param sweepArmSpeedUnit
	 *            the sweep arm speed unit
	 * @param sweepArmSpeed
	 *            the sweep arm speed
	 */
	public SweepArmSpeed(final SweepArmSpeedUnit sweepArmSpeedUnit,
			             final int sweepArmSpeed) {
		this.sweepArmSpeedUnit = sweepArmSpeedUnit;		
		this.sweepArmSpeed = sweepArmSpeed;
	}

	/**
	 * Gets the sweep arm speed unit.
	 *
	 * @return the sweep arm speed unit
	 */
	public SweepArmSpeedUnit getSweepArmSpeedUnit() {
		return this.sweepArmSpeedUnit;
	}
	
	
	/**
	 * Sets the sweep arm speed unit.
	 *
	 * @param sweepArmSpeedUnit the new sweep arm speed unit
	 */
	public void setSweepArmSpeedUnit(SweepArmSpeedUnit sweepArmSpeedUnit) {
		this.sweepArmSpeedUnit = sweepArmSpeedUnit;
	}

	/**
	 * Gets the sweep arm speed.
	 *
	 * @return the sweep arm speed
	 */
	public int getSweepArmSpeed() {
		return sweepArmSpeed;
	}
	
	/**
	 * Sets the sweep arm speed.
	 *
	 * @param sweepArmSpeed the new sweep arm speed
	 */
	public void setSweepArmSpeed(int sweepArmSpeed) {
		this.sweepArmSpeed = sweepArmSpeed;
	}

	/**
	 * Gets the sweep arm speed in milliseconds. Conversion is performed from specific speedUnit.
	 * Returns -1 if sweep speed not set.
	 *
	 * @return the sweep arm speed in milliseconds for given speedUnit
	 */
	public int getSweepArmSpeedInMilliseconds() {
		
		// -1 means no value: speed is -1, or the unit is UNDEFINED.
		int sweepSpeedIN_MSEC = -1;
		
		if(sweepArmSpeed != -1) {
			// A null unit throws NullPointerException here. With the no-argument constructor this
			// happens unless a unit is set, because 0 is not -1.
			switch (sweepArmSpeedUnit) {
				case MSECONDS:
					sweepSpeedIN_MSEC = getSweepArmSpeed();
					break;
				case SECONDS:
					sweepSpeedIN_MSEC = getSweepArmSpeed() * 1000;
					break;
				case MINUTES:
					// Example: 2 minutes gives 120000. Values above about 35791 minutes overflow
					// int.
					sweepSpeedIN_MSEC = getSweepArmSpeed() * 60000;
					break;
					
				default:
					break;
			}
		}
		
		return sweepSpeedIN_MSEC;
		
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + sweepArmSpeed;
		result = prime * result + ((sweepArmSpeedUnit == null) ? 0 : sweepArmSpeedUnit.hashCode());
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
		SweepArmSpeed other = (SweepArmSpeed) obj;
		if (sweepArmSpeed != other.sweepArmSpeed)
			return false;
		if (sweepArmSpeedUnit != other.sweepArmSpeedUnit)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SweepArmSpeed [sweepArmSpeedUnit=" + sweepArmSpeedUnit + ", sweepArmSpeed=" + sweepArmSpeed + "]";
	}
	
	
}
