/*
 * An ArrayAdapter that reports every row as disabled, so list views draw the rows but neither
 * highlight nor click them.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Array adapter whose rows only show information: none of them can be selected or clicked.
 */
public class UnselectableArrayAdapter<T> extends ArrayAdapter<T> {

	public UnselectableArrayAdapter(final Context context, final int resource, final int textViewResourceId,
			final List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	/**
	 * False here makes the list ask isEnabled for each row, and that answer is also always false.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		return false;
	}
}
