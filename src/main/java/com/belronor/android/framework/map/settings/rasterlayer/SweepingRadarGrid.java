/*
 * Radar grid styles, each giving the drawable resource for its grid image, plus a lookup from a
 * name.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.R;
import java.util.Locale;

public enum SweepingRadarGrid {
	NONE,
	CIRCLE {
		@Override
		public int getGridImageResource() {
			return R.drawable.sweeping_radar_grid_rings;
		}		
	},
	DIAGONAL {

		@Override
		public int getGridImageResource() {
			return R.drawable.sweeping_radar_grid_diagonal;
		}		
	};
	
	/**
	 * Matches names case-insensitively using Locale.ROOT; a null or unknown name gives NONE.
	 */
	public static SweepingRadarGrid fromName(final String sweepGridSystem) {
		if (sweepGridSystem != null) {
			try {
				return SweepingRadarGrid.valueOf(sweepGridSystem.toUpperCase(Locale.ROOT));
			} catch (final IllegalArgumentException e) {
				// unknown names fall back to NONE
			}
		}
		
		return NONE;
	}
	
	/**
	 * Default image, used by NONE; CIRCLE and DIAGONAL override it.
	 */
	public int getGridImageResource() {
		return R.drawable.sweep_none_grid;
	}
}
