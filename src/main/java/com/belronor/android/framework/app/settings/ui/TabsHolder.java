/*
 * Ordered list of tabs kept unique by id. putTab replaces a tab in place, so a later tab whose id
 * is already present takes the first tab's position. Lookups scan the list in order.
 */
package com.belronor.android.framework.app.settings.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The configured tabs in configuration order.
 */
public class TabsHolder {

	private final List<Tab> mTabs = new ArrayList<Tab>();

	/**
	 * Adds the tab; a tab with the same id replaces the earlier one in its place.
	 */
	public void putTab(final Tab tab) {
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).getId() == tab.getId()) {
				mTabs.set(i, tab);
				return;
			}
		}
		mTabs.add(tab);
	}

	public List<Tab> getTabs() {
		// The read-only view still reflects later putTab calls on this holder.
		return Collections.unmodifiableList(mTabs);
	}

	/**
	 * The tab with the id, or null.
	 */
	public Tab getTabById(final int id) {
		for (Tab tab : mTabs) {
			if (tab.getId() == id) {
				return tab;
			}
		}
		return null;
	}

	public boolean containsTab(final int id) {
		return getTabById(id) != null;
	}
}
