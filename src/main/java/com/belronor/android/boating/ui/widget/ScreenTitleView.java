package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.intellicast.R;

/**
 * Layout for displaying of screen title.
 */
public class ScreenTitleView extends RelativeLayout {

    private TextView t;

    private int titleResId;

    /**
     * Default layout, replaced when the layout attribute is given in XML.
     */
    private int layoutResId = R.layout.screen_title;

    /**
     * Constructor
     * 
     * @param context - specified context.
     */
    public ScreenTitleView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     * 
     * @param context - specified context.
     * @param attrs - specified attributes.
     */
    public ScreenTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init(), because the layout to inflate may come from them.
        if (!isInEditMode()) {
            initFromAttributes(context, attrs);
        }
        init();
    }

    /**
     * Setting title text for this layout.
     * 
     * @param title - specified title.
     */
    public void setTitle(String title) {
        t.setText(title);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScreenTitleView);
        // index 0: title string resource, index 1: layout resource
        titleResId = a.getResourceId(0, titleResId);
        layoutResId = a.getResourceId(1, layoutResId);
        a.recycle();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, this);

        t = (TextView) findViewById(R.id.screen_title);
        // 0 means no title resource was given, so the text from the layout is kept.
        if (titleResId != 0) {
            t.setText(titleResId);
        }
    }

}
