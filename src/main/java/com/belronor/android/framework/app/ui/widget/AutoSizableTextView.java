/*
 * Text view that shrinks its font one pixel at a time until the current text fits on one line. It
 * starts from the size it was inflated with, and it resets to that size whenever the text changes,
 * so a shorter text can grow back.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoSizableTextView extends TextView
{

    private float fontSize;

    /**
     * Last text that was fitted. Equal text skips both the reset and the shrink loop, so repeated
     * measure passes keep the reduced size.
     */
    private CharSequence previousText;

    public AutoSizableTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        fontSize = getTextSize();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        if ( !getText().equals( previousText ) )
        {
            setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );
        }
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        if ( getText() != null )
        {
            // Empty text, or text with no laid-out lines, keeps whatever size it has.
            if ( !"".equals( getText() ) )
            {
                if ( getLineCount() != 0 && !getText().equals( previousText ) )
                {
                    previousText = getText();
                    int i = 1;
                    // Shrinks one pixel per pass and re-measures until the text fits on one line;
                    // stops before the size would reach zero when the text can never fit.
                    while ( getLineCount() > 1 && fontSize - i > 0 )
                    {
                        setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize - i );
                        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
                        i++;
                    }
                }
            }
        }
    }
}
