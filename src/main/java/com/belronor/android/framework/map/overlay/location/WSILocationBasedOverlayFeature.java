/*
 * Lists the location-based overlay modes and cycles through them: NOTHING, COMPASS, RINGS, then
 * back to NOTHING. Each constant makes its own state object. On a click, the mode being switched
 * to updates the settings flags and returns the mode the next click should use. Compass and rings
 * modes the device or settings don't allow are passed over to the next mode.
 */
package com.belronor.android.framework.map.overlay.location;

import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;
import java.util.Locale;

public enum WSILocationBasedOverlayFeature {
	
	NOTHING {
		@Override
		public WSILboState getWsiLboState() {
			return new EmptyWSILboStateImpl();
		}
		// Turns both overlays off and returns COMPASS for the next click.
		@Override
		public WSILocationBasedOverlayFeature handleClick(
				WSIMapLocationBasedOverlaySettings settings, boolean isMobileLocation) {
			settings.setCompassEnabled(false);
			settings.setRingsOverlayEnabled(false);
			return next();
		}
	},
	COMPASS {
		@Override
		public WSILboState getWsiLboState() {
			return new CompassWSILboStateImpl();
		}
		// Compass needs a mobile location and the compass feature. Otherwise rings handle it; when
		// not mobile with rings enabled, rings turn on and NOTHING comes next.
		@Override
		public WSILocationBasedOverlayFeature handleClick(
				WSIMapLocationBasedOverlaySettings settings, boolean isMobileLocation) {
			if (isMobileLocation) {
				if (settings.isCompassFeatureEnabled()) {
					settings.setCompassEnabled(true);
					settings.setRingsOverlayEnabled(false);
					return COMPASS.next();
				} else {
					return RINGS.handleClick(settings, isMobileLocation);
				}
			} else {
				return RINGS.handleClick(settings, isMobileLocation);
			}
		}
	},
	RINGS {
		@Override
		public WSILboState getWsiLboState() {
			return new DistanceRingsWSILboStateImpl();
		}
		// With rings disabled, compass is turned off and COMPASS is returned, so the cycle
		// restarts.
		@Override
		public WSILocationBasedOverlayFeature handleClick(
				WSIMapLocationBasedOverlaySettings settings, boolean isMobileLocation) {
			if (settings.isRingsFeatureEnabled()) {
				settings.setRingsOverlayEnabled(true);
				return RINGS.next();
			} else {
				settings.setCompassEnabled(false);
				return NOTHING.next();
			}
		}
	};

	/**
	 * Matching ignores case through a locale-neutral upper-casing, so "rings" gives RINGS; null
	 * and unknown names give NOTHING.
	 */
	public static WSILocationBasedOverlayFeature fromName(String name) {
        if (name != null) {
            try {
                return valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException sdkEx) {
            }
        }
        
        return NOTHING;
    }
	
	private WSILocationBasedOverlayFeature mNextDisplayedFeature;
	
	static {
		NOTHING.mNextDisplayedFeature = COMPASS;
		COMPASS.mNextDisplayedFeature = RINGS;
		RINGS.mNextDisplayedFeature = NOTHING;
	}
	
	public WSILocationBasedOverlayFeature next() {
		return mNextDisplayedFeature;
	}
	
	abstract public WSILboState getWsiLboState();

	abstract public WSILocationBasedOverlayFeature handleClick(WSIMapLocationBasedOverlaySettings settings,
			boolean isMobileLocation);
}
