/*
 * Scroll view that never intercepts touches meant for its children and turns down gestures that
 * start on itself.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalTranslateAnimationView extends ScrollView {

    private static final boolean SCROLLABLE = false;

    public VerticalTranslateAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down event means the rest of that gesture is not delivered
                // to this view.
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // SCROLLABLE is false, so the superclass is never consulted and children always receive
        // the touch stream.
        return SCROLLABLE && super.onInterceptTouchEvent(ev);
    }
}
