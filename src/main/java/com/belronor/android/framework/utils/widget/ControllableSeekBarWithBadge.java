/*
 * Draws a short text badge on the thumb of the seek bar, centred horizontally and placed just
 * above the thumb's bottom edge. Text colour and size start from resource defaults, which layout
 * attributes can override. Both are then fixed into a bold, anti-aliased, centre-aligned paint at
 * construction. setThumb keeps the thumb drawable so onDraw can read its bounds each frame, and
 * setBadgeText stores the text and asks for a redraw.
 */
package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belronor.android.framework.R;

public class ControllableSeekBarWithBadge extends ControllableSeekBar {
    
    private final Resources mResources;
    
    private int mDefaultTextColor;
    
    private float mDefaultTextSize;

    private Paint mBadgeTextPaint;
    
    private Drawable mInternalThumb;
    
    private String mBadgeText;
    
    private Rect mBadgeBounds;
    
    public ControllableSeekBarWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mResources = getResources();
        mDefaultTextColor = mResources.getColor(R.color.controllable_seek_bar_with_badge_text_color);
        mDefaultTextSize = mResources.getDimension(R.dimen.controllable_seek_bar_with_badge_text_size);
        
        mBadgeBounds = new Rect();
        
        // Must run after the resource defaults are read, because they are its fallbacks, and
        // before the paint is built, which reads the results.
        initFromAttributes(context, attrs);
        
        mBadgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mBadgeTextPaint.setColor(mDefaultTextColor);
        mBadgeTextPaint.setTextSize(mDefaultTextSize);
    }
    
    @Override
    public void setThumb(final Drawable thumb) {
        // Save internally drawable of thumb to use its bounds later
        mInternalThumb = thumb;
        
        super.setThumb(thumb);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        
        if (mBadgeText != null && mBadgeText.length() != 0) {
            
            canvas.save();
            
            // Copies into one reused Rect, so nothing is allocated per frame.
            mInternalThumb.copyBounds(mBadgeBounds);
            
            final int thumbWidth = mBadgeBounds.right - mBadgeBounds.left;
            
            // With centre-aligned paint, x is the thumb's middle plus paddingLeft minus
            // thumbOffset, so the text lines up with where the thumb is drawn. For example, bounds
            // 40..80 with padding 16 and offset 8 give 40 + 20 + 8 = 68.
            final int xBadgeTextPosition =
            mBadgeBounds.left + thumbWidth / 2 + (getPaddingLeft() - getThumbOffset());
            // The baseline sits 4 raw pixels above the thumb's bottom edge, with no density
            // scaling and no top-padding shift.
            final int yBadgeTextPosition = mBadgeBounds.bottom - 4;

            canvas.drawText(mBadgeText, xBadgeTextPosition, yBadgeTextPosition, mBadgeTextPaint);
            
            canvas.restore();
        }
    }

    /**
     * A null or empty string hides the badge on the next draw; invalidate() triggers that redraw.
     */
    public void setBadgeText(final String text) {
        mBadgeText = text;
        invalidate();
    }
    
    private void initFromAttributes(final Context context, final AttributeSet attrs) {
        
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ControllableSeekBarWithBadge, 0, 0);
       
        mDefaultTextColor = ta.getColor(R.styleable.ControllableSeekBarWithBadge_thumbBadgeTextColor,
                mDefaultTextColor);
        mDefaultTextSize = ta.getDimension(R.styleable.ControllableSeekBarWithBadge_thumbBadgeTextSize,
                mDefaultTextSize);

        // The TypedArray must be recycled after use.
        ta.recycle();
    }
}
