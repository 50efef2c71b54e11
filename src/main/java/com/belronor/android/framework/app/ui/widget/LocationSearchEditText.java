/*
 * Edit text that shows key events to a caller-supplied OnKeyListener before the input method
 * handles them.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class LocationSearchEditText extends EditText {
    private View.OnKeyListener onKeyPreImeListener;

    public LocationSearchEditText(Context context) {
        super(context);
    }

    public LocationSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LocationSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyPreImeListener(OnKeyListener onKeyPreImeListener) {
        this.onKeyPreImeListener = onKeyPreImeListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // If the listener returns true, the event is consumed and default pre-IME handling is
        // skipped. With no listener, or when the listener returns false, the superclass handles
        // the event.
        if ( onKeyPreImeListener == null || !onKeyPreImeListener.onKey( this, keyCode, event) ) {
            return super.onKeyPreIme(keyCode, event);
        } else {
            return true;
        }
    }
}
