/*
 * Base list adapter over a List of elements that keeps a LayoutInflater from the given context for
 * subclasses, which must supply each element's display text.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class AbstractWSIRadioGroupAdapter<T> extends
		ArrayAdapter<T> {
	protected final LayoutInflater mLayoutInflater;

	public AbstractWSIRadioGroupAdapter(Context context, List<T> elements) {
		super(context, 0, elements);

		this.mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	protected abstract String getDisplayName(T element);
}
