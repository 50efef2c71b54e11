/*
 * Describes one selectable category of an overlay: its localized names, an on-by-default flag, an
 * overlay definition that gives its identifier and data provider, a source URL and a list of
 * wind-arrow colors kept sorted by speed. GeoOverlay joins the identifiers of its categories into
 * its own identifier. A shared NONE instance serves as the default "None" choice.
 */
package com.belronor.android.framework.map.settings.geodata;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoOverlayCategory {
	
	/**
	 * Language code to name, with a null key for a language-neutral name; insertion order drives
	 * getName's last fallback.
	 */
	private Map<String, String> localizedNames = new LinkedHashMap<String, String>(2);
	
	private boolean onByDefault;
	
	/**
	 * @link
	 * @supplierCardinality 1
	 */
	private OverlayDefinition overlayDefinition;

	private String mSourceURL;
	
	/**
	 * Kept sorted by ascending speed because putArrowColor sorts after every insertion.
	 */
	private List<SpeedColor> mWindArrowColors = new ArrayList<SpeedColor>();
	
	public GeoOverlayCategory() {
		super();
	}
	
	public GeoOverlayCategory(OverlayDefinition overlayDefinition) {
		super();
		this.overlayDefinition = overlayDefinition;
	}
	
	/**
	 * Tries the current language, then the null key, then the default locale's language, then the
	 * first stored name. Unlike GeoOverlay, it returns null when no names are stored.
	 */
	public String getName() {
		String curLang = Locale.getDefault().getLanguage();
		
		String name = localizedNames.get(curLang);
		if (TextUtils.isEmpty(name)) {
			name = localizedNames.get(null);
		}
		if (TextUtils.isEmpty(name)) {
			name = localizedNames.get(Constants.DEFAULT_LOCALE.getLanguage());
			if (!TextUtils.isEmpty(name)) {
				;
			} else if (localizedNames.values().iterator().hasNext()) {
				name = localizedNames.values().iterator().next(); 
			}
		}
		
		return name;
	}

	public void putLocalizedName(String lang, String name) {
		localizedNames.put(lang, name);
	}
	
	public String getOverlayIdentifier() {
		return (overlayDefinition != null) ? overlayDefinition.getId() : null;
	}

	public String getGeoFeatureId() {
		return (overlayDefinition != null) ? overlayDefinition.getGeoFeatureId() : null;
	}
	public boolean isOnByDefault() {
		return onByDefault;
	}

	public void setOnByDefault(boolean onByDefault) {
		this.onByDefault = onByDefault;
	}

	public OverlayDefinition getOverlayDefinition() {
		return overlayDefinition;
	}

	public void setOverlayDefinition(OverlayDefinition overlayDefinition) {
		this.overlayDefinition = overlayDefinition;
	}
	
	public IGeoDataProvider getDataProvider() {
		return overlayDefinition != null ? overlayDefinition.getDataProvider() : null;
	}
	
	/**
	 * Hashes only names, the on-by-default flag and the definition; the source URL and arrow
	 * colors are ignored, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((localizedNames == null) ? 0 : localizedNames.hashCode());
		result = prime * result + (onByDefault ? 1231 : 1237);
		result = prime * result
				+ ((overlayDefinition != null) ? overlayDefinition.hashCode() : 0);
		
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
		GeoOverlayCategory other = (GeoOverlayCategory) obj;
		if (localizedNames == null) {
			if (other.localizedNames != null)
				return false;
		} else if (!localizedNames.equals(other.localizedNames))
			return false;
		if (onByDefault != other.onByDefault)
			return false;
		if (overlayDefinition == null) {
			if (other.overlayDefinition != null)
				return false;
		} else if (!overlayDefinition.equals(other.overlayDefinition))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}

	public void setSourceURL(String url) {
		mSourceURL = url;
	}
	
	public String getSourceURL() {
		return mSourceURL;
	}
	
	/**
	 * Adds one color stop and re-sorts the whole list, so callers may add stops in any order.
	 */
	public void putArrowColor(int speed, int r, int g, int b) {
		mWindArrowColors.add(new SpeedColor(r, g, b, speed));
		Collections.sort(mWindArrowColors, mComparator);
	}
	
	public List<SpeedColor> getArrowSpeedColors() {
		return mWindArrowColors;
	}
	
    private Comparator<SpeedColor> mComparator = new Comparator<GeoOverlayCategory.SpeedColor>() {

		@Override
		public int compare(SpeedColor lhs, SpeedColor rhs) {
			// Speeds come from ints, so the difference is a whole number and the cast to int keeps
			// its sign. For example, speeds 10 and 25 give -15, which puts 10 first.
			return (int)(lhs.speed - rhs.speed);
		}
		
	};
	
	/**
	 * One wind-arrow color stop: r, g and b are scaled from 0–255 to 0–1, and speed is the value
	 * the color applies to.
	 */
	public static class SpeedColor {
		public float r;
		public float g;
		public float b;
		public float speed;
		
		public SpeedColor(int u_r, int u_g, int u_b, int speed) {
			// Divides by 255 as a float, so 255 gives 1.0 and 128 gives about 0.502.
			this.r = u_r / 255.f;
			this.g = u_g / 255.f;
			this.b = u_b / 255.f;
			this.speed = (float)speed;
		}
	}
	
	
    /**
     * none overlay
     */
    public static final GeoOverlayCategory NONE;

    static { 
    	// static initialization
    	
		// init 'None' geooverlay 
		OverlayDefinition noneOverlayDefintion = new OverlayDefinition();
		// The "None" definition has only an id, so getOverlayIdentifier returns "None" and no data
		// provider is set through this code.
		noneOverlayDefintion.setId("None");
		
		NONE = new GeoOverlayCategory(noneOverlayDefintion);
		// The name is stored under the null key, so getName returns "None" in every locale.
		NONE.putLocalizedName(null, "None");
		
    }
}
