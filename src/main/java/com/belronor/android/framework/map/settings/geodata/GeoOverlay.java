/*
 * Holds the settings for one map overlay: localized display names, an optional list of categories,
 * the overlay definition that supplies its id, geo feature id and data provider, plus polling,
 * type, decluttering, logo, filter and GL flags. An overlay with at least one category is treated
 * as category based, and its identifier is then built by joining the category identifiers instead
 * of being read from the definition. The addCategory and clearCategories methods keep the default
 * category and the on-by-default flag in step with the category list. Equality and hashing use a
 * fixed subset of the fields, so two overlays built from the same settings compare equal.
 */
package com.belronor.android.framework.map.settings.geodata;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class representation of one geo overlay.
 * 
 */
public class GeoOverlay {

	/**
	 * Maps a language code to a display name. A null key holds a language-neutral name, and
	 * insertion order is kept so getName can fall back to the first name that was stored.
	 */
	private Map<String, String> mLocalizedNames = new LinkedHashMap<String, String>(2);

	/**
	 * @link aggregation
	 * @supplierCardinality 0..*
	 */
	private List<GeoOverlayCategory> mCategories;

	/**
	 * @link
	 * @supplierCardinality 1
	 */
	private OverlayDefinition mOverlayDefinition;

	/**
	 * @link
	 * @supplierCardinality 1
	 */
	private Polling mPolling;

	/**
	 * Set only by addCategory with isDefault true, so a later default category replaces an earlier
	 * one; cleared by clearCategories.
	 */
	private GeoOverlayCategory mDefaultCategory;

	/**
	 * geooverlay type (point, raster, etc).
	 */
	private GeoDataType mType;

	/**
	 * whether to use decluttering.
	 */
	private boolean mUseDecluttering;

	private boolean mOnByDefault;

	/**
	 * Cached joined identifier for category-based overlays; filled on the first
	 * getOverlayIdentifier call and not reset afterwards.
	 */
	private String mCategoryBasedOverlayIdentifier;

	/**
	 * identifier of the logo image.
	 */
	private int mLogoImageResId = -1;

	/**
	 * Stored and returned as the same map reference; it takes no part in equals or hashCode.
	 */
	private Map<String, String> mAdditionalDataProviderParameters;

	/**
	 * Filter for the overlay data
	 * 
	 */
	private GeoOverlayFilter mFilter;

	/**
	 * is GL overlay or not
	 */
	private boolean mGLOverlay = false;

	/**
	 * For a category-based overlay, joins the category identifiers in list order with underscores,
	 * so categories "a", "b" and "c" give "a_b_c". Otherwise it returns the definition's id, or
	 * null when no definition is set.
	 */
	public String getOverlayIdentifier() {
		String id = null;
		if (isCategoryBased()) {
			if (mCategoryBasedOverlayIdentifier == null) {
				// this is category based overlay
				StringBuilder idBuilder = new StringBuilder();
				for (Iterator<GeoOverlayCategory> iter = mCategories
						.iterator(); iter.hasNext();) {
					GeoOverlayCategory category = iter.next();
					idBuilder.append(category.getOverlayIdentifier());
					if (iter.hasNext()) {
						idBuilder.append("_");
					}
				}
				// Because the result is cached, categories added or cleared after the first call
				// do not change the returned identifier.
				mCategoryBasedOverlayIdentifier = idBuilder.toString();
			}
			id = mCategoryBasedOverlayIdentifier;
		} else {
			// just simple geooverlay
			id = (mOverlayDefinition != null) ? mOverlayDefinition.getId()
					: null;
		}
		return id;
	}

	public String getGeoFeatureId() {
		return mOverlayDefinition != null ? mOverlayDefinition.getGeoFeatureId() : null;
	}

	public GeoDataType getType() {
		return mType;
	}

	public void setType(GeoDataType type) {
		this.mType = type;
	}

	/**
	 * Looks the name up in this order: the device's current language, the language-neutral null
	 * key, the language of Constants.DEFAULT_LOCALE, the first name stored, and finally the
	 * definition's geo feature id. An empty string counts as missing at each step.
	 */
	public String getName() {
		String curLang = Locale.getDefault().getLanguage();

		String name = mLocalizedNames.get(curLang);
		if (TextUtils.isEmpty(name)) {
			name = mLocalizedNames.get(null);
		}

		if (TextUtils.isEmpty(name)) {
			name = mLocalizedNames.get(Constants.DEFAULT_LOCALE.getLanguage());
			if (!TextUtils.isEmpty(name)) {
				;
			} else if (!TextUtils.isEmpty(name)) {
				;
			} else if (mLocalizedNames.values().iterator().hasNext()) {
				// The map keeps insertion order, so this is the first name that was put, whatever
				// its language.
				name = mLocalizedNames.values().iterator().next();
			} else {
				// Reached only when no names are stored at all; the definition is read here
				// without a null check, so one must be set by then.
				name = mOverlayDefinition.getGeoFeatureId();
			}
		}

		return name;
	}

	public void putLocalizedName(String lang, String name) {
		mLocalizedNames.put(lang, name);
	}

	public Polling getPolling() {
		return mPolling;
	}

	/**
	 * Reads through mPolling directly, so setPolling must have been called first.
	 */
	public long getPollingIntervalInMilliseconds() {
		return mPolling.getPollingIntervalInMilliseconds();

	}

	public void setPolling(Polling polling) {
		this.mPolling = polling;
	}

	public boolean isUseDecluttering() {
		return mUseDecluttering;
	}

	public int getLogoImageResId() {
		return mLogoImageResId;
	}

	public void setLogoImageResId(int logoImageResId) {
		this.mLogoImageResId = logoImageResId;
	}

	public void setUseDecluttering(boolean useDecluttering) {
		this.mUseDecluttering = useDecluttering;
	}

	/**
	 * An empty list after clearCategories counts the same as no list, so the overlay falls back to
	 * its definition's id.
	 */
	public boolean isCategoryBased() {
		return mCategories != null && !mCategories.isEmpty();
	}

	public boolean isOnByDefault() {
		return mOnByDefault;
	}

	/**
	 * Set if overlay is On by default or not
	 * 
	 * @param onByDefault
	 */
	public void setOnByDefault(boolean onByDefault) {
		mOnByDefault = onByDefault;
	}
	
	public void setIsGLOverlay(boolean isGLOverlay) {
		this.mGLOverlay = isGLOverlay;
	}
	
	public boolean isGLOverlay() {
		return this.mGLOverlay;
	}

	/**
	 * Adds category. The first added category sets the geoOverlay as non-default;
	 * a default category makes it onByDefault.
	 * @param category
	 * @param isDefault
	 */
	public void addCategory(GeoOverlayCategory category, boolean isDefault) {
		// The first category added discards any earlier setOnByDefault value, so the flag then
		// depends only on whether a default category is added.
		if (mCategories == null) {
			mCategories = new ArrayList<GeoOverlayCategory>();
			mOnByDefault = false;
		}
		mCategories.add(category);
		// Several default categories may be added; the last one becomes mDefaultCategory, and the
		// flag stays true.
		if (isDefault) {
			mDefaultCategory = category;
			mOnByDefault = true;
		}
	}
	
	/**
	 * Adds category, treating it as default if the category is onByDefault.
	 * @param category
	 */
	public void addCategory(GeoOverlayCategory category) {
		// The category's own on-by-default flag decides whether it becomes the default category.
		addCategory(category , category.isOnByDefault());
	}
	
	/**
	 * Adds the 'None' category as the default category.
	 */
	public void addDefaultNoneCategory() {
		// Uses the shared GeoOverlayCategory.NONE instance, so every overlay that calls this holds
		// the same object.
		addCategory(GeoOverlayCategory.NONE, true);
	}
	
	/**
	 * Clear categories and set geooverlay as not-onByDefault
	 */
	public void clearCategories() {
		if (mCategories != null) {
			mCategories.clear();
		}
		mDefaultCategory = null;
		mOnByDefault = false;
	}

	/**
	 * @return the categories
	 */
	public List<GeoOverlayCategory> getCategories() {
		return mCategories;
	}

	/**
	 * @return the defaultCategory
	 */
	public GeoOverlayCategory getDefaultCategory() {
		return mDefaultCategory;
	}
	
	public GeoOverlayFilter getFilter() {
		return mFilter;
	}

	public void setFilter(GeoOverlayFilter constraints) {
		this.mFilter = constraints;
	}

	public OverlayDefinition getOverlayDefinition() {
		return mOverlayDefinition;
	}

	public void setOverlayDefinition(OverlayDefinition overlayDefinition) {
		this.mOverlayDefinition = overlayDefinition;
	}

	public void setAdditionalDataProviderParameters(
			Map<String, String> additionalDataProviderParameters) {
		this.mAdditionalDataProviderParameters = additionalDataProviderParameters;
	}

	public Map<String, String> getAdditionalDataProviderParameters() {
		return mAdditionalDataProviderParameters;
	}

	public IGeoDataProvider getDataProvider() {
		return mOverlayDefinition != null ? mOverlayDefinition.getDataProvider()
				: null;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Combines categories, default category, on-by-default flag, names, definition, polling, type,
	 * decluttering and logo with the usual multiply-by-31 scheme. The filter, provider parameters,
	 * GL flag and cached identifier are left out, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mCategories == null) ? 0 : mCategories.hashCode());
		result = prime
				* result
				+ ((mDefaultCategory == null) ? 0 : mDefaultCategory.hashCode());
		result = prime * result + (mOnByDefault ? 1231 : 1237);
		result = prime
				* result
				+ ((mLocalizedNames == null) ? 0 : mLocalizedNames.hashCode());
		result = prime
				* result
				+ ((mOverlayDefinition == null) ? 0 : mOverlayDefinition
						.hashCode());
		result = prime * result
				+ ((mPolling == null) ? 0 : mPolling.hashCode());
		result = prime * result + ((mType == null) ? 0 : mType.hashCode());
		result = prime * result + (mUseDecluttering ? 1231 : 1237);
		// A logo id of -1 (none set) adds 0, the same as a logo id of 0.
		result = prime * result
				+ ((-1 != mLogoImageResId) ? mLogoImageResId : 0);
		return result;
	}

	/**
	 * Compares exactly the fields hashed in hashCode, so equal overlays always get equal hash
	 * codes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GeoOverlay other = (GeoOverlay) obj;
		if (mCategories == null) {
			if (other.mCategories != null)
				return false;
		} else if (!mCategories.equals(other.mCategories))
			return false;
		if (mDefaultCategory == null) {
			if (other.mDefaultCategory != null)
				return false;
		} else if (!mDefaultCategory.equals(other.mDefaultCategory))
			return false;
		if (mOnByDefault != other.mOnByDefault)
			return false;
		if (mLocalizedNames == null) {
			if (other.mLocalizedNames != null)
				return false;
		} else if (!mLocalizedNames.equals(other.mLocalizedNames))
			return false;
		if (mOverlayDefinition == null) {
			if (other.mOverlayDefinition != null)
				return false;
		} else if (!mOverlayDefinition.equals(other.mOverlayDefinition))
			return false;
		if (mPolling == null) {
			if (other.mPolling != null)
				return false;
		} else if (!mPolling.equals(other.mPolling))
			return false;
		if (mType != other.mType)
			return false;
		if (mUseDecluttering != other.mUseDecluttering)
			return false;
		if (mLogoImageResId != other.mLogoImageResId)
			return false;
		return true;
	}

}
