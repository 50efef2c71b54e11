/*
 * Makes a ViewPager take the height of its tallest child when the parent lets the height wrap
 * (AT_MOST) or leaves it unconstrained (UNSPECIFIED). With an EXACTLY spec, the first measurement
 * stands.
 */
package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WSIWrapContentHeightViewPager extends ViewPager {
    private static final int MAX_HEIGHT =  2000;
    
    public WSIWrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
        boolean contentCollapsed = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        
        if (wrapHeight || contentCollapsed) {
            int width = getMeasuredWidth();
            // Uses max, so children are offered at least 2000 px: a measured height of 300 gives
            // 2000, and 2500 stays 2500.
            int height = Math.max(getMeasuredHeight(), MAX_HEIGHT);
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int maxChildHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                maxChildHeight = Math.max(view.getMeasuredHeight(), maxChildHeight);
            }
            // With no children, maxChildHeight stays 0 and the pager measures 0 high.
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY));
        }
    }
}
