/*
 * Mutable pair of id and name, filled from the categories service. Its text form is the name, or
 * an empty string when the name is null, so NONE shows as blank.
 */
package com.belronor.android.framework.app.ugc;

/**
 * A category user generated content can be filed under, as listed by the categories service.
 */
public class UgcCategory {

	/**
	 * The "no category" entry, always first in a parsed list.
	 */
	public static final UgcCategory NONE = new UgcCategory(0, null);

	private int mId;
	private String mName;

	public UgcCategory() {
	}

	private UgcCategory(final int id, final String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public void setId(final int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(final String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return (mName == null) ? "" : mName;
	}
}
