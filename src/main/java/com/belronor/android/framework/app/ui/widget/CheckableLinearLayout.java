/*
 * Linear layout that acts as a Checkable by forwarding check state to one child, named by the
 * checkableChild attribute. Without that attribute, or when built in code, there is no child:
 * setChecked and toggle do nothing, and isChecked returns false.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.belronor.android.framework.app.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{
    private int checkableChildId;
    private Checkable checkableChild;

    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.CheckableLinearLayout );
        // -1 marks the attribute as absent. The id is resolved only in onFinishInflate, once the
        // children exist.
        checkableChildId = a.getResourceId( R.styleable.CheckableLinearLayout_checkableChild, -1 );
        a.recycle();
    }

    public CheckableLinearLayout(Context context)
    {
        super( context );
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if ( checkableChildId != -1 )
        {
            // The view with this id must implement Checkable, or this cast throws. If no view has
            // the id, checkableChild stays null.
            checkableChild = ( Checkable ) findViewById( checkableChildId );
        }
    }

    @Override
    public void setChecked( boolean checked )
    {
        if ( checkableChild != null )
        {
            checkableChild.setChecked( checked );
        }

    }

    @Override
    public boolean isChecked()
    {
        if ( checkableChild != null )
        {
            return checkableChild.isChecked();
        }
        return false;
    }

    @Override
    public void toggle()
    {
        if ( checkableChild != null )
        {
            checkableChild.toggle();
        }
    }

}
