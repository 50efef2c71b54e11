/*
 * Builds callout content backed by a ViewPager with an optional row of clickable page indicator
 * icons. prepareContentView creates the subclass's PagerAdapter and page change listener and wraps
 * them in a view that finds the pager in the inflated layout. That view relays every page event to
 * the subclass listener and keeps the highlighted indicator in step with the selected page.
 * Tapping an indicator scrolls to its page, and the current page is written to and read back from
 * the instance state bundle.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentPagerViewProviderImpl
        extends AbstractWSIMapGeoCalloutContentViewProviderImpl {

    private static final class WSIMapGeoCalloutContentViewWithViewPager
            extends WSIMapGeoCalloutContentView
            implements View.OnClickListener, ViewPager.OnPageChangeListener{

        /**
         * Bundle key for the current page; onSaveInstanceState writes it and the constructor reads
         * it back.
         */
        private static final String PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM =
                "param_map_geo_callout_view_pager_current_item";

        private ViewPager mViewPager;
        private PagerAdapter mViewPagerAdapter;
        private ViewGroup mPageIndicatorHolder;
        private PageIndicatorMediator mPageIndicatorMediator;

        /**
         * Supplied by the subclass and may be null, so each forwarding callback checks it before
         * calling.
         */
        private ViewPager.OnPageChangeListener mExternalOnPageChangeListener;


        private WSIMapGeoCalloutContentViewWithViewPager(View content,
                                                         WSIMapSettingsManager settingsManager,
                                                         PagerAdapter viewPagerAdapter,
                                                         ViewPager.OnPageChangeListener externalOnPageChangeListener,
                                                         Bundle savedInstanceState) {
            super(content, settingsManager, savedInstanceState);

            mViewPagerAdapter = viewPagerAdapter;

            mViewPager = (ViewPager) content.findViewById(R.id.geo_callout_content_view_pager);

            if (null == mViewPager) {
                throw new IllegalArgumentException("Layout must contain ViewPager with following id: geo_callout_content_view_pager");
            }

            // The holder is optional and is looked up through the inherited findViewById; if it is
            // missing, no indicators are built.
            mPageIndicatorHolder = (ViewGroup) findViewById(R.id.geo_callout_content_view_pager_page_indicator);
            mExternalOnPageChangeListener = externalOnPageChangeListener;

            // Indicators are built only for two or more pages; with a single page no mediator is
            // created, and onPageSelected checks for that.
            if (null != mPageIndicatorHolder && viewPagerAdapter.getCount() > 1) {
                mPageIndicatorHolder.setVisibility(View.VISIBLE);
                mPageIndicatorMediator = new PageIndicatorMediator(mPageIndicatorHolder);

                // One icon per page, added in order, so an icon's child index equals its page
                // index; for example, 3 pages give icons 0, 1 and 2.
                for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                    addPageIndicator(mViewPager, content.getContext());
                }
            }

            mViewPager.setOnPageChangeListener(this);
            mViewPager.setAdapter(viewPagerAdapter);

            // This must come after setAdapter because ViewPager ignores setCurrentItem while it
            // has no adapter or no pages; a page change fires onPageSelected, which moves the
            // highlight.
            if (null != savedInstanceState) {
                mViewPager.setCurrentItem(
                        savedInstanceState.getInt(PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM));
            }
        }


        @Override
        public void onClick(View view) {
            // Maps the tapped icon back to a page through its child position and scrolls there
            // with animation; the resulting onPageSelected updates the highlight.
            mViewPager.setCurrentItem(getPageIndicatorItemIndex(view), true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (null != mExternalOnPageChangeListener) {
                mExternalOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (null != mExternalOnPageChangeListener) {
                mExternalOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (null != mExternalOnPageChangeListener) {
                mExternalOnPageChangeListener.onPageSelected(position);
            }
            // The indicator is only present when the layout has a holder and there are several pages
            if (null != mPageIndicatorMediator) {
                mPageIndicatorMediator.setActivePageIndicator(position);
            }
        }

        @Override
        protected void updateView() {
            // The pager re-queries the adapter's count and pages; the indicator icons built in the
            // constructor are not rebuilt.
            mViewPagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stored after the base state so that the constructor can restore the same page on
            // recreation.
            outState.putInt(PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM, mViewPager.getCurrentItem());
        }

        /**
         * A linear search of the holder's children by equals; it gives -1 when the view is not one
         * of them.
         */
        private int getPageIndicatorItemIndex(View view) {
            int result = -1;

            for (int i = 0; i < mPageIndicatorHolder.getChildCount(); i++ ) {

                if (mPageIndicatorHolder.getChildAt(i).equals(view)) {
                    result = i;
                    break;
                }
            }
            return result;
        }

        private void addPageIndicator(ViewPager viewPager, Context context) {
            // Inflated with a null parent, so the layout_ attributes on the icon's XML root are
            // not applied; the holder's addView supplies default params.
            final ImageView pageIndicatorIcon = (ImageView) getLayoutInflater(context).inflate(
                    R.layout.geo_callout_content_view_pager_page_indicator_icon, null);
            pageIndicatorIcon.setOnClickListener(this);
            mPageIndicatorHolder.addView(pageIndicatorIcon);
            // Selects icon 0 as soon as it exists, so the first page is highlighted before any
            // page event; later additions leave the selection alone.
            if (PageIndicatorMediator.EMPTY_SELECTION == mPageIndicatorMediator.getActivePageIndicator()) {
                mPageIndicatorMediator.setActivePageIndicator(0);
            }
        }

        private static final LayoutInflater getLayoutInflater(Context context) {
            return (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Tracks which child of the indicator holder is marked, using the View selected state so
         * the icon's drawable can reflect it.
         */
        private static class PageIndicatorMediator {

            /**
             * getChildAt returns null for -1, so the first call to setActivePageIndicator has no
             * old icon to clear.
             */
            private static final int EMPTY_SELECTION = -1;

            private int mCheckedChild = EMPTY_SELECTION;
            private ViewGroup mContainer;

            private PageIndicatorMediator(ViewGroup container) {
                mContainer = container;
            }

            private int getActivePageIndicator() {
                return mCheckedChild;
            }

            /**
             * Clears before it sets: moving from 2 to 0 deselects child 2, selects child 0 and
             * records 0, and choosing the same index again leaves it selected.
             */
            private void setActivePageIndicator(int position) {
                setPageIndicatorState(mCheckedChild, false);
                setPageIndicatorState(position, true);
                mCheckedChild = position;

            }

            /**
             * Positions outside the container's children are skipped, because getChildAt returns
             * null for them.
             */
            private void setPageIndicatorState(int position, boolean value) {
                final View v = mContainer.getChildAt(position);
                if (null != v)
                    v.setSelected(value);
            }
        }
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(View contentView,
                                                             WSIMapSettingsManager settingsManager,
                                                             List<GeoOverlayItem> geoOverlayItemList,
                                                             Object additionalObject,
                                                             Bundle savedInstanceState) {

        // The adapter is created first because the listener factory below receives it.
        final PagerAdapter viewPagerAdapter = createPageAdapter(
                contentView.getContext(), settingsManager, geoOverlayItemList, additionalObject);

        return new WSIMapGeoCalloutContentViewWithViewPager(
                contentView,
                settingsManager,
                viewPagerAdapter,
                createOnPageChangeListener(viewPagerAdapter),
                savedInstanceState);
    }

    protected abstract PagerAdapter createPageAdapter(Context contentViewContext,
                                                      WSIMapSettingsManager wsiMapSettingsManager,
                                                      List<GeoOverlayItem> geoOverlayItemList,
                                                      Object loadedContentData);

    /**
     * May return null; the wrapper then forwards no page events but still updates the indicator
     * highlight.
     */
    protected abstract ViewPager.OnPageChangeListener createOnPageChangeListener(PagerAdapter viewPagerAdapter);
}
