/*
 * Records one or more list item sources and one click listener, then builds a ListDialogFragment
 * and pushes the chosen source into it. Each setItems overload overwrites only its own source
 * fields and the shared listener. If several sources are set, applyDialogSettings picks one in a
 * fixed order: adapter first, then resource id, then string array. The fragment's list view then
 * becomes the dialog's custom view.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;

import com.belronor.android.framework.app.ui.navigation.Navigator;

class ListDialogFragmentBuilderImpl extends AlertDialogFragmentBuilderImpl implements ListDialogFragmentBuilder {

    /**
     * -1 means no array resource was given; the apply step tests for this value before falling
     * back to mItems.
     */
    private int mItemsResId = -1;
    private String[] mItems;
    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mCheckedItem;

    ListDialogFragmentBuilderImpl(Context context, Navigator navigator, int id) {
        super(context, navigator, id);
    }

    @Override
    public ListDialogFragmentBuilder setItems(int itemsResId, OnItemClickListener listener) {
        mItemsResId = itemsResId;
        mOnItemClickListener = listener;
        return this;
    }

    @Override
    public ListDialogFragmentBuilder setItems(String[] items, OnItemClickListener listener) {
        mItems = items;
        mOnItemClickListener = listener;
        return this;
    }

    @Override
    public ListDialogFragmentBuilder setItems(ListAdapter adapter, int checkedItem,
            OnItemClickListener listener) {
        mAdapter = adapter;
        mCheckedItem = checkedItem;
        mOnItemClickListener = listener;
        return this;
    }

    @Override
    public ListDialogFragmentBuilder asListDialogFragmentBuilder() {
        return this;
    }

    @Override
    public boolean isListDialogFragmentBuilder() {
        return true;
    }

    @Override
    protected AbstractDialogFragment createDialogFragment() {
        return new ListDialogFragment(mNavigator, mId);
    }

    @Override
    protected void applyDialogSettings(AbstractDialogFragment dialogFragment) {
        super.applyDialogSettings(dialogFragment);

        ListDialogFragment listDialogFragment = dialogFragment.asListDialogFragment();
        // For example, setting both a resource id and an adapter uses the adapter, and the
        // resource id is ignored. The checked position is passed only with an adapter.
        if (mAdapter != null) {
            listDialogFragment.setItems(mAdapter, mCheckedItem, mOnItemClickListener);
        } else if (-1 != mItemsResId) {
            listDialogFragment.setItems(mItemsResId, mOnItemClickListener);
        } else {
            listDialogFragment.setItems(mItems, mOnItemClickListener);
        }

        // The list view is installed as the custom view after the items are set, so the dialog
        // body is the populated list.
        listDialogFragment.setCustomView(listDialogFragment.getListView());
    }

}
