/*
 * Builds a vertical list of navigation items, each tied to a destination id. The position of an
 * item in itemsContainer is the key in destinations. The bar registers itself with the Navigator
 * taken from the context. On every reported navigation, it moves the highlight (background and
 * arrow) to the item whose destination matches. A click runs the optional external listener first,
 * then hides the bar and navigates, unless the clicked item is already selected.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.intellicast.R;

public class NavigationSlideBar extends RelativeLayout implements Navigator.OnNavigationListener {

    /**
     * Marks curSelectedItemIndex as having no highlighted item.
     */
    private static final int INVALID_ITEM = -1;

    private Navigator navigator;

    private OnClickListener itemOnClickListener = null;

    private LayoutInflater inflater;

    private int curSelectedItemIndex = -1;

    private LinearLayout itemsContainer;

    /**
     * Keys are child positions 0..n-1 and values are destination ids; 15 is only the starting
     * capacity.
     */
    private SparseIntArray destinations = new SparseIntArray(15);

    public NavigationSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_slide_bar, this);

        navigator = ((WSIAppComponentsProvider) getContext()).getNavigator();
        // From here on, onNavigation runs for every navigation the navigator reports, including
        // ones triggered by this bar.
        navigator.registerNavigationListener(this);

        itemsContainer = (LinearLayout) findViewById(R.id.navigation_slide_bar_items_container);

    }

    /**
     * Set item click listener, listener will be called before default handler.
     * 
     * @param listener listener to be set.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        itemOnClickListener = listener;
    }

    /**
     * Adds new item to navigation bar. Note that newly added item will be last on the bar.
     * 
     * @param destId - destination to navigate to when the item is clicked.
     * @param destTitle - title of the item.
     * @return instance of indicator what can be used for changing of Drawable will be used as tabs
     *         icon.
     */
    public NavigationItemIndicator addItem(int destId, String destTitle) {
        final View item = inflater.inflate(R.layout.navigation_slide_bar_item, null);
        initItem(item, destId, destTitle);        

        // initItem appended the item as the last child, so the last child is the new item, and its
        // badge frame is what gets wrapped.
        return new NavigationItemIndicator(
                (FrameLayout) itemsContainer.getChildAt(
                itemsContainer.getChildCount() - 1).findViewById(R.id.navigation_bar_item_badge));
    }

    /**
     * Resets all tabs in this container
     */
    public void resetTabs() {
        // Clearing the map and the views together keeps keys equal to child positions, and the
        // reset index lets the next added item take the highlight.
        destinations.clear();
        itemsContainer.removeAllViews();
        curSelectedItemIndex = INVALID_ITEM;
    }

    
    @Override
    public void onNavigation(int destinationId) {
        // indexOfValue gives a slot in the key-ordered map; because keys run 0..n-1 without gaps,
        // that slot equals the child position. An unknown destination returns a negative value and
        // leaves the highlight unchanged.
        int newItemIndex = destinations.indexOfValue(destinationId);
        if (newItemIndex >= 0) {
            if (curSelectedItemIndex != INVALID_ITEM) {
                View prevSelectedItemView = itemsContainer.getChildAt(curSelectedItemIndex);
                // Puts the normal selector background back on the previously selected item and
                // hides its arrow.
                prevSelectedItemView
                        .setBackgroundResource(R.drawable.navigation_slide_bar_item_background_selector);
                ((ImageView) prevSelectedItemView.findViewById(R.id.navigation_slide_bar_arrow)).setVisibility(View.INVISIBLE);
            }
            curSelectedItemIndex = newItemIndex;
            View currentSelectedItem = itemsContainer.getChildAt(newItemIndex);
            currentSelectedItem.findViewById(R.id.navigation_slide_bar_arrow).setVisibility(View.VISIBLE);
            currentSelectedItem.setBackgroundResource(R.drawable.navigation_slide_bar_selected_item_drawable);
        }
    }

    private void handleItemClick(int itemIndex) {
        // A click on the selected item does nothing beyond the external listener; otherwise the
        // bar is hidden before navigating.
        if (curSelectedItemIndex != itemIndex) {
            setVisibility(View.GONE);
            navigator.navigateTo(destinations.get(itemIndex), null);
        }
    }
    
    private void initItem(View item, final int destId, final String destTitle) {
        // Read before addView, so this equals the position the item will occupy; for example, the
        // third item added gets 2.
        final int index = itemsContainer.getChildCount();
        destinations.put(index, destId);
        
        final TextView itemTitle = (TextView) item.findViewById(R.id.navigation_slide_bar_item_title);
        itemTitle.setText(destTitle);
        
        item.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    // The external listener always runs first, even when the item is already
                    // selected and no navigation follows.
                    itemOnClickListener.onClick(v);
                }
                
                handleItemClick(index);
            }
        });
        
        itemsContainer.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, 
                (int) getResources().getDimension(R.dimen.navigation_slide_bar_item_height));
        
        // The first item added is highlighted by default, and a later item takes over if its
        // destination is active. For example, adding inactive A and then active B highlights A,
        // then moves the highlight to B.
        if (curSelectedItemIndex == INVALID_ITEM || navigator.isDestinationActive(destId)) {
            onNavigation(destId);
        }
    }
}
