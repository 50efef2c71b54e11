package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Implementation of {@link AlertDialogFragment} that partially configurable via ListDialogFragmentBuilder
 * and contains {@link ListView} as its content.<br>
 * {@link ListAdapter} object should be passed to ListDialogFragment using one of {@link ListDialogFragmentBuilder} methods.<br>
 * Use ListDialogFragmentBuilder to configure and create instance of ListDialogFragment.<br>
 *
 * @see ListDialogFragmentBuilder
 */
public class ListDialogFragment extends AlertDialogFragment {

    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private ListView mListView;
    private String[] mItems;
    /**
     * Used only with an adapter; defaults to 0, so the first row is checked unless a different
     * index is given.
     */
    private int mCheckedItem;
    private int mItemsResId = -1;

    /**
     * Use only this instead of constructor!
     *
     * @see ListDialogFragmentBuilder#build()
     */
    ListDialogFragment(Navigator navigator, int id) {
        super(navigator, id);
    }

    @Override
    public ListDialogFragment asListDialogFragment() {
        return this;
    }

    @Override
    public boolean isListDialogFragment() {
        return true;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Fill list dialog with options from string array resource
     * @param itemsResId items array resources
     * @param listener listener for item click
     */
    void setItems(int itemsResId, AdapterView.OnItemClickListener listener) {
        mItemsResId = itemsResId;
        mOnItemClickListener = listener;
    }

    /**
     * Fill list dialog with options from passed strings
     * @param items items array
     * @param listener listener for select action
     */
    void setItems(String[] items, AdapterView.OnItemClickListener listener) {
        mItems = items;
        mOnItemClickListener = listener;
    }

    /**
     * Fill list dialog with options from {@link ListAdapter}
     * @param adapter items adapter
     * @param checkedItem index of item to set checked flag
     * @param listener listener for select action
     */
    void setItems(ListAdapter adapter, int checkedItem, AdapterView.OnItemClickListener listener) {
        mAdapter = adapter;
        mCheckedItem = checkedItem;
        mOnItemClickListener = listener;
    }

    @Override
    protected void initComponents() {
        // An adapter takes precedence over a resource array, which takes precedence over a string
        // array; only one source is used.
        if (mAdapter != null) {
            initListViewIfNeeded();
            setOnItemClickListener(mListView, mOnItemClickListener);
            mListView.setAdapter(mAdapter);
            mListView.setItemChecked(mCheckedItem, true);
        } else if (-1 != mItemsResId) {
            initListViewIfNeeded();
            setOnItemClickListener(mListView, mOnItemClickListener);
            // Loads the array when the views are built, so the fragment must be attached at that
            // point.
            mListView.setAdapter(createAdapter(getActivity().getResources().getStringArray(mItemsResId)));
        } else if (mItems != null) {
            initListViewIfNeeded();
            setOnItemClickListener(mListView, mOnItemClickListener);
            mListView.setAdapter(createAdapter(mItems));
        }
        // The list becomes the custom view before super.initComponents runs so the base class puts
        // it in the content area; if no source was set, it is null and no custom view is added.
        this.setCustomView(mListView);
        super.initComponents();
    }

    private ListAdapter createAdapter(String[] items) {
        return new ArrayAdapter<String>(
                getActivity(),
                R.layout.wsi_list_dialog_checked_item,
                R.id.wsi_list_dialog_checked_item,
                items);
    }

    private void initListViewIfNeeded() {
        if (mListView == null) {
            LayoutInflater la = (LayoutInflater) getActivity().getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            mListView = (ListView) la.inflate(R.layout.wsi_list_dialog_custom_list_view, null);
        }
    }

    private void setOnItemClickListener(final ListView listView, final
                                        AdapterView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as checked before calling the caller's listener, so the
                // listener sees the new checked state.
                listView.setItemChecked(position, true);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }
}
