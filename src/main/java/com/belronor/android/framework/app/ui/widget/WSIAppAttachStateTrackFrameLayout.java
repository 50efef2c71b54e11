/*
 * Reports this frame layout's window attach and detach to one listener. The listener is set or
 * replaced, or removed with null, through setOnAttachStateChangeListener.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that tells a listener when it is attached to a window and detached from it (a
 * pager page coming and going), so that work bound to the page can be started and dropped.
 */
public class WSIAppAttachStateTrackFrameLayout extends FrameLayout {

    public interface WSIAppOnAttachStateChangeListener {

        void onAttach();

        void onDetach();
    }

    private WSIAppOnAttachStateChangeListener mListener;

    public WSIAppAttachStateTrackFrameLayout(Context context) {
        super(context);
    }

    public WSIAppAttachStateTrackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAttachStateChangeListener(WSIAppOnAttachStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) {
            // Called after super, so the view and its children are already attached when the
            // listener runs.
            mListener.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mListener != null) {
            // Called before super, so the listener runs while the view is still attached to its
            // window.
            mListener.onDetach();
        }
        super.onDetachedFromWindow();
    }
}
