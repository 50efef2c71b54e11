package com.belronor.android.framework.app.weather;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.belronor.android.framework.app.R;

/**
 * The Enum Moon Phases.
 */
public enum MoonPhase {
	
	/** The phase "new". */
	// @formatter:off
	NEW() {
		// Each constant supplies its own label and image from Resources, so adding a phase means
		// adding both overrides and its resources.
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_new);
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_new);
		}		
	},
	
	/** The phase "waxing crescent". */
	WAXINGCRESENT() {
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_waxing_crescent);			
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_waxing_crescent);
		}
	},
	
	/** The phase "first quarter". */
	FIRSTQUARTER() {
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_first_quarter);
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_first_quarter);
		}
	},
	
	/** The phase "waxing gibbous". */
	WAXINGGIBBOUS() {
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_waxing_gibbous);
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_waxing_gibbous);
		}
	},
	
	/** The phase "full". */
	FULL() {
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_full);
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_full);
		}
	},
	
	/** The phase "waning gibbous". */
	WANINGGIBBOUS() {
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_waning_gibbous);
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_waning_gibbous);
		}
	},
	
	/** The phase "third quarter". */
	THIRDQUARTER() {
		// Third quarter uses the resources named last_quarter.
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_last_quarter);
		}		
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_last_quarter);
		}		
	},
	
	/** The phase "waning crescent". */
	WANINGCRESCENT() {
		@Override
		public String getStringRepresentation(final Resources res) {
			return res.getString(R.string.moonphase_waning_crescent);
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_waning_crescent);
		}		
	},
	
	/** The phase "n/a" (not defined). */
	UNKNOWN() {
		@Override
		public String getStringRepresentation(final Resources res) {
			// UNKNOWN is the fallback and has its own label and image, so callers can always show
			// something.
			return res.getString(R.string.moonphase_unknown);
		}
		@Override
		public Drawable getImageID(final Resources res) {
			return res.getDrawable(R.drawable.moon_phase_na);
		}		
	};
	// @formatter:on

	/**
	 * Gets the string representation of the moon phase.
	 * 
	 * @return the string representation
	 */
	public abstract String getStringRepresentation(final Resources res);

	/**
	 * Gets the image drawable for corresponding moon phase.
	 * 
	 * @return the image drawable
	 */
	public abstract Drawable getImageID(final Resources res);

	/**
	 * Gets the moon phase by corresponding integer value.
	 * 
	 * If index is unknown then will be returned "unknown" moon phase.
	 * 
	 * @param index
	 *            the index
	 * @return the moon phase from int
	 */
	public static MoonPhase getMoonPhaseFromInt(final int index) {
		// Indexes 0 to 7 run in cycle order from new through waning crescent. Any other value,
		// negatives included, returns UNKNOWN.
		switch (index) {
		case 0:
			return NEW;
		case 1:
			return WAXINGCRESENT;
		case 2:
			return FIRSTQUARTER;
		case 3:
			return WAXINGGIBBOUS;
		case 4:
			return FULL;
		case 5:
			return WANINGGIBBOUS;
		case 6:
			return THIRDQUARTER;
		case 7:
			return WANINGCRESCENT;
		default:
			return UNKNOWN;
		}
	}

}
