/*
 * A SeekBar whose touch and trackball input can be switched off. While the flag is false, each
 * event is reported as handled without reaching the SeekBar, so the thumb stays put and the event
 * is not passed on to other views.
 */
package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ControllableSeekBar extends SeekBar {
    /**
     * Starts true, so the bar behaves like a plain SeekBar until setHandleTouch(false) is called.
     */
    private boolean handleTouch = true; 

    public ControllableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setHandleTouch(boolean handleTouch) {
        this.handleTouch = handleTouch;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
     
        return handleTouch ? super.dispatchTouchEvent(event) : true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
     
        return handleTouch ? super.onTouchEvent(event) : true;
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
     
        return handleTouch ? super.onTrackballEvent(event) : true;
    }    
}
