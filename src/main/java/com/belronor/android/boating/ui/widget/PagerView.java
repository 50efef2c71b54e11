package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belronor.android.framework.app.ui.adapter.AbstractWeatherPagerAdapter;
import com.belronor.android.intellicast.R;

public class PagerView extends RelativeLayout {

    /** Page to load on start Flipper **/
    private static final int INITIAL_ITEM_INDEX = 0;

    /** Page flipper **/
    private ViewPager mViewPager;

    /** Radio buttons (dynamic) in page chunk mode **/
    private LinearLayout mPageIndicatorsHolder;

    /** Legends list (dynamic) in page chunk mode **/
    private LinearLayout mLegendHolder;

    /** Page change external listener **/
    private ViewPager.OnPageChangeListener mExternalOnPageChangeListener;

    /** Indicate that only the first page of the flipper is available to view **/
    private boolean mFirstPageEnabledOnly = false;

    private PageIndicatorsMediator mPageIndicatorsMediator;

    /**
     * Constructor
     * 
     * @param context - specified context.
     * @param attrs - specified attributes.
     */
    public PagerView(Context context, AttributeSet attrs) {
        // Child views are looked up right after inflation and used by every method below.
        super(context, attrs);
        getLayoutInflater().inflate(R.layout.pager_view, this);

        mViewPager = (ViewPager) findViewById(R.id.page_flipper);
        mPageIndicatorsHolder = (LinearLayout) findViewById(R.id.pager_radio_group);
        mLegendHolder = (LinearLayout) findViewById(R.id.pager_legend);
        mPageIndicatorsMediator = new PageIndicatorsMediator(mPageIndicatorsHolder);

        initViewPager();
    }

    /**
     * @param pagesCount number of pages kept offscreen on each side of the current page
     */
    public void setOffsetPageLimit(int pagesCount) {
        mViewPager.setOffscreenPageLimit(pagesCount);
    }

    /**
     * Set the adapter that will provide page instances for this page flipper. It also adjust page
     * indicators dynamically.
     * 
     * @param pagerAdapter - specified pager adapter.
     */
    public void setAdapter(AbstractWeatherPagerAdapter pagerAdapter) {
        // Indicators are only added, never removed, so setting a second adapter appends to the
        // existing ones.
        mViewPager.setAdapter(pagerAdapter);
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                addPageIndicator();
            }
        }
    }

    /**
     * Get current pager adapter.
     * 
     * @return current pager view adapter.
     */
    public AbstractWeatherPagerAdapter getPagerAdapter() {
        return (AbstractWeatherPagerAdapter) mViewPager.getAdapter();
    }

    /**
     * Adding legends holder. Legends are displayed depending on current page number.
     * 
     * @param position - specified position in legends list.
     * @param legend - specified legend holder.
     */
    public void addPageLegend(int position, View legend) {
        if (legend != null) {
            legend.setVisibility(View.GONE);
            // Legends start hidden; only the one for the current page is shown.
            mLegendHolder.addView(legend, position);
            // True only when this is the first legend, so the page 0 legend is visible by default.
            if ((mLegendHolder.getChildCount() - 1) == 0) {
                mLegendHolder.getChildAt(0).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Allow set first page as available for view paging.
     * 
     * @param isEnabledFirstPageOnly - specified boolean value for enable only first page to view
     *            flag.
     */
    public void setFirstPageEnabledOnly(boolean isEnabledFirstPageOnly) {
        mFirstPageEnabledOnly = isEnabledFirstPageOnly;
        if (mFirstPageEnabledOnly) {
            // Paging is locked to page 0 and the legend and indicators are hidden while the lock
            // is on.
            mViewPager.setCurrentItem(INITIAL_ITEM_INDEX);
            mLegendHolder.setVisibility(View.INVISIBLE);
            mPageIndicatorsHolder.setVisibility(View.INVISIBLE);
        } else {
            mLegendHolder.setVisibility(View.VISIBLE);
            mPageIndicatorsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Allow set external page changer listener.
     * 
     * @param onPageChangeListener - specified external on page changed listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mExternalOnPageChangeListener = onPageChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, all touches are consumed here and never reach the pager.
        return mFirstPageEnabledOnly ? true : super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mFirstPageEnabledOnly ? true : super.onInterceptTouchEvent(event);
    }

    /**
     * Allow receiving legend view for specified page number.
     * 
     * @param pageNumber - specified page number.
     * @return View instance. Can be null if specified page number the is not a valid index in a
     *         legend position.
     */
    public View getLegendViewForPage(int pageNumber) {
        return mLegendHolder.getChildAt(pageNumber);
    }

    /**
     * Sets selected page by index
     * 
     * @param pageIndex - specified page index.
     */
    public void setCurrentPage(final int pageIndex, boolean smoothScroll) {
        // Sets the indicator directly as well, since the pager may not report a selection when the
        // page does not change.
        mViewPager.setCurrentItem(pageIndex, smoothScroll);
        mPageIndicatorsMediator.setActivePageIndicator(pageIndex);
    }

    /**
     * Add new radio button to inner holder depending on selected pages count.
     */
    private void addPageIndicator() {
        ImageView pageIndicator = (ImageView) getLayoutInflater().inflate(R.layout.pager_view_radio_button, null);
        pageIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An indicator's position among its siblings is its page index.
                mViewPager.setCurrentItem(getPageIndicatorItemIndex(view), true);
            }
        });
        mPageIndicatorsHolder.addView(pageIndicator);

        // lets check first indicator is checked by default (only when indicators are initiated)
        if (PageIndicatorsMediator.EMPTY_SELECTION == mPageIndicatorsMediator.getActivePageIndicator()) {
            mPageIndicatorsMediator.setActivePageIndicator(INITIAL_ITEM_INDEX);
        }
    }

    private int getPageIndicatorItemIndex(View pageIndicatorItem) {
        for (int i = 0; i < mPageIndicatorsHolder.getChildCount(); i++) {
            if (mPageIndicatorsHolder.getChildAt(i).equals(pageIndicatorItem)) {
                return i;
            }
        }
        // -1 when the view is not one of the indicators.
        return -1;
    }

    /**
     * Init view pager attributes.
     */
    private void initViewPager() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Page whose legend is shown; starts at 0 to match the legend made visible in
            // addPageLegend.
            private int mPreviousPosition = 0;

            @Override
            public void onPageSelected(int position) {
                if (mLegendHolder.getChildCount() != 0) {
                    // The previous page may have no legend, hence the null check.
                    if (mLegendHolder.getChildAt(mPreviousPosition) != null) {
                        mLegendHolder.getChildAt(mPreviousPosition).setVisibility(View.GONE);
                    }
                    mPreviousPosition = position;
                    // Assumes every page has a legend once any legend exists; a missing one here
                    // throws NullPointerException.
                    mLegendHolder.getChildAt(position).setVisibility(View.VISIBLE);
                }
                // Internal state is updated before the external listener runs, so it sees the new
                // indicator selected.
                mPageIndicatorsMediator.setActivePageIndicator(position);
                if (mExternalOnPageChangeListener != null) {
                    mExternalOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mExternalOnPageChangeListener != null) {
                    mExternalOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mExternalOnPageChangeListener != null) {
                    mExternalOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Get layout inflater from current context.
     * 
     * @return View inflater instance.
     */
    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps exactly one indicator selected, tracked by its child index.
     */
    private class PageIndicatorsMediator {

        private static final int EMPTY_SELECTION = -1;

        private ViewGroup container;

        private int checkedChild = EMPTY_SELECTION;

        /**
         * The constructor.
         * 
         * @param container container with buttons to be checked.
         */
        public PageIndicatorsMediator(ViewGroup container) {
            this.container = container;
        }

        /**
         * Get currently checked radio button.
         * 
         * @return - currently checked radio index.
         */
        int getActivePageIndicator() {
            return checkedChild;
        }

        /**
         * Check indicator with specified index.
         * 
         * @param index - specified button index.
         */
        void setActivePageIndicator(int index) {
            // Unselecting EMPTY_SELECTION or an index with no child does nothing, because
            // getChildAt returns null there.
            setPageIndicatorState(checkedChild, false);
            setPageIndicatorState(index, true);
            checkedChild = index;
        }

        private void setPageIndicatorState(int index, boolean isChecked) {
            View view = container.getChildAt(index);
            if (view != null) {
                view.setSelected(isChecked);
            }
        }
    }
}
