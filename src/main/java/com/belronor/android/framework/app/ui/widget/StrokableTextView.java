/*
 * Outlines a text view's text by drawing it twice in onDraw: first as a stroke in the outline
 * colour, then as a normal fill in the text colours. Swapping the text colour for the outline pass
 * would normally request a redraw. The mDrawingStroke flag, shared by onDraw and invalidate,
 * swallows those requests so that drawing does not loop.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that can outline its text: the text is drawn once with a stroke of the outline's
 * colour and width, then filled over it in the text colour.
 */
public class StrokableTextView extends TextView {

    /**
     * Transparent by default, so a width set without a colour draws an invisible outline.
     */
    private int mStrokeColor = Color.TRANSPARENT;

    private float mStrokeWidth;

    /**
     * Set while the outline is drawn, when the text colour is swapped without redrawing.
     */
    private boolean mDrawingStroke;

    public StrokableTextView(Context context) {
        super(context);
    }

    public StrokableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param color outline colour
     * @param width outline width in px; 0 draws no outline
     */
    public void setStroke(int color, float width) {
        mStrokeColor = color;
        mStrokeWidth = width;
        // Redraws so the new outline shows. A width of 0 or less makes onDraw skip the outline
        // pass.
        invalidate();
    }



    @Override
    public void invalidate() {
        // setTextColor inside onDraw calls invalidate. While the flag is set the request is
        // dropped; otherwise each frame would schedule the next.
        if (!mDrawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeWidth > 0) {
            mDrawingStroke = true;

            // The colours are kept before the swap, so the fill pass gets the whole state list
            // back and not just the outline colour.
            final ColorStateList textColors = getTextColors();
            final TextPaint paint = getPaint();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mStrokeWidth);
            setTextColor(mStrokeColor);
            super.onDraw(canvas);

            // Style and colours are restored before the flag is cleared, so the restoring
            // setTextColor triggers no redraw either. The second super.onDraw then fills over the
            // outline.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);

            mDrawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
