package com.belronor.android.boating.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.intellicast.R;

/* Class for indicator related actions */
public class NavigationItemIndicator {

    /**
     * Badge frame holding the icon and label; its visibility shows or hides the whole indicator.
     */
    private FrameLayout contentView;

    private ImageView indicator;

    private TextView indicatorLabel;

    public NavigationItemIndicator(FrameLayout contentView) {
        super();
        this.contentView = contentView;
        indicator = (ImageView) contentView.findViewById(R.id.navigation_bar_item_indicator);
        indicatorLabel = (TextView) contentView.findViewById(R.id.navigation_bar_item_indicator_text);
    }

    /**
     * Shows the indicator and sets the specified image resource as its content.
     * 
     * @param resourceId The new icon.
     */
    public void setIndicator(int resourceId) {
        contentView.setVisibility(View.VISIBLE);
        indicator.setImageResource(resourceId);
    }

    /**
     * Shows the indicator and sets the specified Drawable as its content.
     * 
     * @param drawable The new icon.
     */
    public void setIndicator(Drawable drawable) {
        contentView.setVisibility(View.VISIBLE);
        indicator.setImageDrawable(drawable);
    }

    /**
     * Sets the text of the indicator.
     * 
     * @param text The new icon label text.
     */
    public void setIndicatorLabelText(String text) {
        // Setting a label also makes the indicator visible, even if no icon was set.
        contentView.setVisibility(View.VISIBLE);
        indicatorLabel.setText(text);
    }

    /**
     * Hides indicator.
     */
    public void hideIndicator() {
        contentView.setVisibility(View.GONE);
    }

    /**
     * Click listener that remembers the position of the item it was created for.
     */
    abstract static class NavigationItemListener implements View.OnClickListener {
        protected final int index;

        protected NavigationItemListener(int index) {
            this.index = index;
        }
    }
}
