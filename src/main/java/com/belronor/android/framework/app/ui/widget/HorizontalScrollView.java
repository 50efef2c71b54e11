/*
 * Forwards every scroll change of the platform's horizontal scroll view to one optional listener.
 * Each setScrollListener call replaces the listener, and null turns forwarding off. The class
 * keeps the platform's simple name, so it extends the platform class by its full name.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal scroll view that tells a listener each time it scrolls.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public interface OnScrollListener {

        /**
         * @param l current horizontal scroll origin
         * @param t current vertical scroll origin
         * @param oldl previous horizontal scroll origin
         * @param oldt previous vertical scroll origin
         */
        void onScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * Single listener, null at first. While it is null, scroll changes go only to the platform's
     * own handling.
     */
    private OnScrollListener mScrollListener;

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the listener is told only after the platform's own bookkeeping for
        // the new position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
