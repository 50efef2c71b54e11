/*
 * Declares the builder contract that adds list content to an alert dialog. Items come from a
 * string-array resource, a string array, or an adapter with a checked position, and each source
 * takes one item-click listener.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;

public interface ListDialogFragmentBuilder extends AlertDialogFragmentBuilder {

    ListDialogFragmentBuilder setItems(int itemsResId, OnItemClickListener listener);

    ListDialogFragmentBuilder setItems(String[] items, OnItemClickListener listener);

    ListDialogFragmentBuilder setItems(ListAdapter adapter, int checkedItem, OnItemClickListener listener);
}
