/*
 * Horizontal, scrollable tab bar that keeps tabs in a LinearLayout with divider images between
 * them, maps each tab index to a navigator destination, and slides a highlight drawable from the
 * old tab to the new one. Tab taps go to the navigator through handleItemClick, but the selection
 * itself changes only in onNavigation, which initTab also calls and which this view registers for.
 * onNavigation starts a Scroller, computeScroll keeps redrawing until it ends, and dispatchDraw
 * paints the highlight at the scroller position under the tabs. onLayout decides whether the edge
 * scroll buttons are needed, and scroll events toggle them at either end.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.HorizontalScrollView;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.intellicast.R;

public class ScrollableNavigationBar extends FrameLayout implements Navigator.OnNavigationListener {
    protected static final String TAG = ScrollableNavigationBar.class.getSimpleName();
    /**
     * Marker for no selected tab; tab indices start at 0, so -1 is never a real one.
     */
    private static final int INVALID_TAB = -1;
    /**
     * Default images for the edge buttons, replaced by style attributes when the view is built
     * with an AttributeSet.
     */
    private int scrollToLeftSrc = R.drawable.left_btn_menu;
    private int scrollToRightSrc = R.drawable.right_btn_menu;
    /**
     * Highlight painted behind the selected tab; its bounds are set in onLayout and it is moved
     * only by translating the canvas.
     */
    private Drawable selection;

    private View mainHolder;

    private LayoutInflater inflater;
    private Scroller scroller;
    private LinearLayout contentHolder;
    protected HorizontalScrollView scroll;

    private ImageView scrollToLeftButton;
    private ImageView scrollToRightButton;
    private boolean showScrollButtons;
    private Animation inRight;
    private Animation outLeft;
    private Animation outRight;
    private Animation inLeft;
    /**
     * True from onNavigation until computeScroll sees the scroller finish; while set, dispatchDraw
     * paints the moving highlight.
     */
    private boolean animationInProgress;
    /**
     * Largest horizontal scroll offset, content width minus viewport width, used to detect the
     * right end.
     */
    private int maxScrollX;

    private Navigator navigator;

    /**
     * Key into tabDestinations of the highlighted tab, or INVALID_TAB before any tab is selected.
     */
    private int curSelectedTabIndex = INVALID_TAB;
    /**
     * Maps tab index to destination id; keys are added in order 0, 1, 2, so an entry's array index
     * equals its key.
     */
    private SparseIntArray tabDestinations = new SparseIntArray(8);

    /**
     * Width of the first tab, read in onLayout.
     */
    private int tabWidth;

    public ScrollableNavigationBar(Context context) {
        super(context);
        init();
    }

    public ScrollableNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read before init so the button images set there use the styled resources;
        // the one-argument constructor keeps the defaults.
        initFromAttributes(context, attrs, defStyle);
        init();
    }

    public ScrollableNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns a NavigationItemIndicator wrapping the badge only when indicatable is true,
     * otherwise null.
     */
    public NavigationItemIndicator addTab(int destination, String tabTitle, boolean indicatable) {
        NavigationItemIndicator indicator = null;
        View tab;
        if (indicatable) {
            tab = inflater.inflate(R.layout.navigation_bar_indicatable_tab, null);
        } else {
            tab = inflater.inflate(R.layout.navigation_bar_tab, null);
        }
        initTab(tab, destination, tabTitle);
        if (indicatable) {
            indicator = new NavigationItemIndicator((FrameLayout)tab.findViewById(R.id.navigation_bar_item_badge));
        }
        return indicator;
    }

    public void resetTabs() {
        // Clears mappings and views together so getTabCount drops to 0 and the next added tab gets
        // index 0 and is selected again.
        tabDestinations.clear();
        contentHolder.removeAllViews();
        curSelectedTabIndex = -1;
    }

    private void initTab(View tab, int destination, String tabTitle) {
        // Read before any view is added, so the new tab's index equals the current count.
        int newTabIndex = getTabCount();
        // A divider precedes every tab except the first, which keeps tabs at even child positions.
        if (newTabIndex > 0) {
            ImageView separator = new ImageView(getContext());
            separator.setImageResource(R.drawable.navigation_bar_tab_divider);
            contentHolder.addView(separator, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        tab.setOnClickListener(new TabClickListener(newTabIndex));
        TextView text = (TextView)tab.findViewById(R.id.navigation_bar_item_text);
        text.setText(tabTitle);
        contentHolder.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        tabDestinations.put(newTabIndex, destination);
        // navigator is not set in edit mode
        if (curSelectedTabIndex == INVALID_TAB || (navigator != null && navigator.isDestinationActive(destination))) {
            // The first tab added is always selected; later tabs only if the navigator reports
            // their destination active. onNavigation looks the destination up again, so with
            // duplicate destinations the lowest-index tab wins.
            onNavigation(destination);
        }
    }

    private int getTabCount() {
        // Children alternate tab, divider, tab, so n tabs take 2n-1 views: 5 children give (5+1)/2
        // = 3 tabs, and 0 children give 0.
        return (contentHolder.getChildCount() + 1) / 2;
    }

    private View getTab(int tabIndex) {
        // Tab i sits at child 2i; an index past the end gives null from getChildAt.
        return contentHolder.getChildAt(tabIndex * 2);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollableNavigationBar, defStyle, 0);
        // Indices 0 and 1 of the styleable hold the left and right button images; a missing
        // attribute keeps the default.
        scrollToLeftSrc = typedArray.getResourceId(0, scrollToLeftSrc);
        scrollToRightSrc = typedArray.getResourceId(1, scrollToRightSrc);
        typedArray.recycle();
    }

    private void init() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        // The four slides are in from the right, out to the right, in from the left and out to the
        // left; each button uses the pair for its own side.
        inRight = AnimationUtils.makeInAnimation(getContext(), false);
        outRight = AnimationUtils.makeOutAnimation(getContext(), true);
        inLeft = AnimationUtils.makeInAnimation(getContext(), true);
        outLeft = AnimationUtils.makeOutAnimation(getContext(), false);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainHolder = inflater.inflate(R.layout.navigation_bar, null);
        // The findViewById calls below search this inflated layout, so it must be added first.
        addView(mainHolder);

        selection = getResources().getDrawable(R.drawable.navigation_bar_tab_selected);
        contentHolder = (LinearLayout)findViewById(R.id.navigation_bar_content_holder);
        scroll = (HorizontalScrollView)findViewById(R.id.navigation_bar_scroll);
        scroll.setScrollListener(new HorizontalScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                handleScrollChanged(l);
            }
        });
        scrollToLeftButton = (ImageView)findViewById(R.id.navigation_bar_scroll_to_left_button);
        scrollToLeftButton.setImageResource(scrollToLeftSrc);
        scrollToLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll.pageScroll(View.FOCUS_LEFT);
            }
        });
        scrollToRightButton = (ImageView)findViewById(R.id.navigation_bar_scroll_to_right_button);
        scrollToRightButton.setImageResource(scrollToRightSrc);
        scrollToRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll.pageScroll(View.FOCUS_RIGHT);
            }
        });

        // In the layout editor no navigator is fetched, so seven placeholder tabs, all pointing at
        // destination 0, are shown instead.
        if (isInEditMode()) {
            addTab(0, "Tab1", false);
            addTab(0, "Tab2", false);
            addTab(0, "Tab3", false);
            addTab(0, "Tab4", false);
            addTab(0, "Tab5", false);
            addTab(0, "Tab6", false);
            addTab(0, "Tab7", false);
        } else {
            // The context must implement WSIAppComponentsProvider, or this cast throws
            // ClassCastException.
            navigator = ((WSIAppComponentsProvider) getContext()).getNavigator();
            navigator.registerNavigationListener(this);
        }
    }

    protected void handleItemClick(final int index, final View item) {
        // Tapping the current tab does nothing; otherwise the navigator is asked to move, and the
        // highlight changes only when onNavigation is called.
        if (curSelectedTabIndex != index ) {
            int destinationTab = tabDestinations.get(index);
            navigator.navigateTo(destinationTab, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // When all tabs fit, both buttons leave the layout with GONE; otherwise their visibility
        // follows the current scroll offset.
        if (contentHolder.getWidth() <= scroll.getWidth()) {
            scrollToLeftButton.setVisibility(GONE);
            scrollToRightButton.setVisibility(GONE);
            showScrollButtons = false;
        } else {
            showScrollButtons = true;
            handleScrollChanged(scroll.getScrollX());
        }

        View tab = getTab(0);
        if (tab != null) {
            tabWidth = tab.getWidth();
            // The highlight is drawn in this view's coordinates, so its top adds the offsets of
            // the inflated holder and the scroll view; its size comes from the first tab.
            int topOffset = mainHolder.getTop() + scroll.getTop();
            selection.setBounds(0, topOffset, tabWidth, topOffset + tab.getHeight());
            // Example: content 900 px wide in a 600 px viewport gives maxScrollX = 300.
            maxScrollX = contentHolder.getWidth() - scroll.getWidth();
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller still moves, each frame requests another redraw; once it is done the
        // flag is cleared and the new tab gets its selected state.
        if (animationInProgress && scroller.computeScrollOffset()) {
            invalidate();
        } else if (animationInProgress && scroller.isFinished()) {
            animationInProgress = false;
            getTab(curSelectedTabIndex).setSelected(true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animationInProgress) {
            // Scroller X is a tab's left edge within the content, so subtracting the scroll offset
            // gives the on-screen position: a tab at 400 scrolled by 150 draws at 250.
            int translateX = scroller.getCurrX() - scroll.getScrollX();
            if (translateX < getWidth() || translateX > -tabWidth) {
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.translate(translateX, 0);
                selection.draw(canvas);
                canvas.restore();
            }
        }
        // Called after the highlight so the tabs are painted over it.
        super.dispatchDraw(canvas);
    }

    protected void handleScrollChanged(int l) {
        // Nothing changes when the content fits; at offset 0 only the right button shows, at
        // maxScrollX only the left one, and in between both.
        if (showScrollButtons) {
            if (l == 0) {
                hideScrollToLeft();
                showScrollToRight();
            } else if (l == maxScrollX) {
                showScrollToLeft();
                hideScrollToRight();
            } else {
                showScrollToLeft();
                showScrollToRight();
            }
        }
    }

    private void hideScrollToLeft() {
        // The visibility check stops the slide restarting on every scroll event; INVISIBLE keeps
        // the button's space in the layout.
        if (scrollToLeftButton.getVisibility() != INVISIBLE) {
            scrollToLeftButton.startAnimation(outLeft);
            scrollToLeftButton.setVisibility(INVISIBLE);
        }
    }

    private void hideScrollToRight() {
        if (scrollToRightButton.getVisibility() != INVISIBLE) {
            scrollToRightButton.startAnimation(outRight);
            scrollToRightButton.setVisibility(INVISIBLE);
        }
    }

    private void showScrollToLeft() {
        // Visibility is set before the slide-in so the animated button is drawn.
        if (scrollToLeftButton.getVisibility() != VISIBLE) {
            scrollToLeftButton.setVisibility(VISIBLE);
            scrollToLeftButton.startAnimation(inLeft);
        }
    }

    private void showScrollToRight() {
        if (scrollToRightButton.getVisibility() != VISIBLE) {
            scrollToRightButton.setVisibility(VISIBLE);
            scrollToRightButton.startAnimation(inRight);
        }
    }

    @Override
    public void onNavigation(int destination) {
        // Destinations not mapped to any tab are ignored, as is navigation to the tab already
        // selected.
        int indexOfTabIndex = tabDestinations.indexOfValue(destination);
        if (indexOfTabIndex >= 0 && indexOfTabIndex != curSelectedTabIndex) {
            int tabIndex = tabDestinations.keyAt(indexOfTabIndex);
            boolean continueAnimation = animationInProgress; // We need to store value as animationInProgress set below
            animationInProgress = true;
            int oldLeft = 0;
            if(curSelectedTabIndex != INVALID_TAB) {
                View currentSelection = getTab(curSelectedTabIndex);
                currentSelection.setSelected(false);
                oldLeft = currentSelection.getLeft();
            }
            curSelectedTabIndex = tabIndex;
            View newSelection = getTab(curSelectedTabIndex);
            if (continueAnimation) {
                // If a slide is still running, the new one starts from the highlight's current
                // position instead of jumping back to a tab edge.
                oldLeft = scroller.getCurrX();
            }
            // Moves by the distance between left edges: from 0 to a tab at 240 gives dx 240; the
            // first selection starts from 0.
            scroller.startScroll(oldLeft, 0, newSelection.getLeft() - oldLeft, 0);
            invalidate();
        }
    }

    /**
     * Holds the tab index fixed when the tab was created and passes it with the clicked view to
     * handleItemClick.
     */
    private class TabClickListener extends NavigationItemIndicator.NavigationItemListener {

        private TabClickListener(int index) {
            super(index);
        }

        @Override
        public void onClick(View v) {
            handleItemClick(index, v);
        }
    }
}
