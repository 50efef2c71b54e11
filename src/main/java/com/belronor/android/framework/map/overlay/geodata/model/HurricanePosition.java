package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.R;

/**
 * Interface to be implemented by all geo objects that represents hurricane position.
 * <p>
 * Use {@link #getOverlayItem()} to get overlay item.
 * <p/>
 */
public interface HurricanePosition extends SinglePointGeoObject {

    /**
     * This string constant is separate from the Type enum; nothing in Type maps to it.
     */
    public static final String TYPE_CURRENT = "CURRENT";

      // types of hurricane positions
    public static enum Type {

		/**
		 * Each type carries a callout title and a legend label resource; -1 means no legend label.
		 */
		CYCLONE(R.string.geo_callout_hurricane_cyclone_title, R.string.geo_callout_legend_hurricane_cyclone) {

			@Override
			int getMarkerDrawableResId(boolean current) {
				// A current position gets the neutral icon, and a historical one gets the colored
				// variant.
				return (current ? R.drawable.hurricane : R.drawable.hurricane_red);
			}

		},

    	HURRICANE(R.string.geo_callout_hurricane_hurricane_title, R.string.geo_callout_legend_hurricane_hurricane) {

    		@Override
    		int getMarkerDrawableResId(boolean current) {
    			return (current ? R.drawable.hurricane : R.drawable.hurricane_red);
    		}

       	},

    	TROPICAL_STORM(R.string.geo_callout_hurricane_tropical_strom_title, -1) {

    		@Override
    		int getMarkerDrawableResId(boolean current) {
    			return (current ? R.drawable.tropical_storm : R.drawable.hurricane_yellow);
    		}

    	},

		/**
		 * Subtropical storm reuses the tropical storm title and icons.
		 */
		SUBTROPICAL_STORM(R.string.geo_callout_hurricane_tropical_strom_title, -1) {

			@Override
			int getMarkerDrawableResId(boolean current) {
				return (current ? R.drawable.tropical_storm : R.drawable.hurricane_yellow);
			}

		},

		TROPICAL_DEPRESSION(R.string.geo_callout_hurricane_tropical_depression_title, -1) {

			@Override
			int getMarkerDrawableResId(boolean current) {
				return (current ? R.drawable.depression : R.drawable.hurricane_green);
			}

		},

		TYPHOON(R.string.geo_callout_hurricane_typhoon_title, R.string.geo_callout_legend_hurricane_typhoon) {

			@Override
			int getMarkerDrawableResId(boolean current) {
				return (current ? R.drawable.hurricane : R.drawable.hurricane_red);
			}

		},

    	/**
    	 * Fallback for unmatched type strings. It uses the hurricane title and the same icon
    	 * whether current or not.
    	 */
    	UNKNOWN(R.string.geo_callout_hurricane_hurricane_title, -1) {

    		@Override
    		int getMarkerDrawableResId(boolean current) {
    			return R.drawable.wx_86;
    		}

       	};

		/**
		 * These are the exact source strings that map to each type. The match is case-sensitive.
		 */
		public static final String TYPE_TROPICAL_STORM = "Tropical Storm";
		public static final String TYPE_SUBTROPICAL_STORM = "Subtropical Storm";
		public static final String TYPE_TROPICAL_DEPRESSION = "Tropical Depression";
		public static final String TYPE_HURRICANE = "Hurricane";
		public static final String TYPE_CYCLONE = "Cyclone";
		public static final String TYPE_TYPHOON = "Typhoon";

		/**
		 * Exact equals match; null or any other string gives UNKNOWN, never null. For example,
		 * "Hurricane" gives HURRICANE, while "hurricane" gives UNKNOWN.
		 */
		public static Type getTypeFromString(String type) {
			if (TYPE_TROPICAL_STORM.equals(type)) return TROPICAL_STORM;
			if (TYPE_SUBTROPICAL_STORM.equals(type)) return SUBTROPICAL_STORM;
			if (TYPE_TROPICAL_DEPRESSION.equals(type)) return TROPICAL_DEPRESSION;
			if (TYPE_HURRICANE.equals(type)) return HURRICANE;
			if (TYPE_CYCLONE.equals(type)) return CYCLONE;
			if (TYPE_TYPHOON.equals(type)) return TYPHOON;
			return UNKNOWN;
		}

        public final int titleResId;
    	public final int legendLabelResId;

    	/**
    	 * The second argument is stored as the legend label, not as the title.
    	 */
    	Type(int titleResId, int stringResId) {
            this.titleResId = titleResId;
    		this.legendLabelResId = stringResId;
    	}

    	/**
         * Returns drawable resource id (being represented as int)
         * depending on if this hurricane position is current or not.
         */
        abstract int getMarkerDrawableResId(boolean current);
    }

    /**
     * Get storm name.
	 * <p/>
	 * @return the storm name
	 */
    String getHurricaName();


    /**
	 * Get storm direction.
	 * <p/>
	 * @return the storm direction
	 */
	String getDirection();

    /**
     * Get storm speed.
     * <p/>
     * @return the storm speed
     */
    int getSpeed();

    /**
     * Get maximum winds.
     * <p/>
     * @return the maximum winds
     */
    int getMaxWinds();

    /**
     * Get gusts.
     * <p/>
     * @return the gusts
     */
    int getGusts();

    /**
     * Get pressure.
     * <p/>
     * @return the pressure
     */
    int getPressure();

    /**
     * Get valid time.
     * <p/>
     * @return The valid time
     */
    String getValidTime();

    /**
     * Get storm type
     */
    String getStormType();

    /**
     * Get strength
     * <p/>
     * @return The strength
     */
    String getStrength();

    /**
     * Forecast time for this hurricane position.
     */
    String getForecastTime();

    /**
     * Current or historical.
     */
    boolean isCurrent();

    /**
     * Property that describes type.
     */
    Type getType();

}
