/*
 * Builds the radio group's children from a ListAdapter. It rebuilds them whenever the adapter
 * reports a change, through a DataSetObserver registered on the current adapter only. Each rebuild
 * drops every child and asks the adapter for fresh views, so a child's position equals its adapter
 * position. getViewIndex turns a checked id from RadioGroup back into that position.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

/**
 * Radio group whose buttons come from an adapter, one per item in the adapter's order; the item
 * of a checked button is found again through getViewIndex.
 */
public class WSIRadioGroup extends RadioGroup {

    private ListAdapter mAdapter;

    /**
     * Both a change and an invalidation rebuild every child.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public WSIRadioGroup(Context context) {
        super(context);
    }

    public WSIRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the group's buttons with the adapter's views; a view the adapter gives checked
     * checks its button (without telling the checked change listener set after this call).
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistered first, so later changes in the old adapter no longer rebuild this
            // group.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Runs even for a null adapter, which leaves the group empty.
        populate();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * @return position of the child view with the id (the adapter item it shows), or -1
     */
    public int getViewIndex(int viewId) {
        for (int i = 0; i < getChildCount(); i++) {
            // Linear search over the children; if two children share an id, the first one wins.
            if (getChildAt(i).getId() == viewId) {
                return i;
            }
        }
        return -1;
    }

    private void populate() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }

        for (int i = 0; i < mAdapter.getCount(); i++) {
            // convertView is null, so a new view is built for every position on each rebuild.
            final View view = mAdapter.getView(i, null, this);
            if (view.getId() == View.NO_ID) {
                // RadioGroup tracks its checked button by id, so a view without one gets a
                // generated id.
                view.setId(View.generateViewId());
            }
            // Horizontal groups give each button width 0 and weight 1, so three buttons each take
            // a third of the width. Vertical groups stretch each button across.
            final LayoutParams params = getOrientation() == HORIZONTAL
                    ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(view, params);
        }
    }
}
