/*
 * Builds callout content backed by a ListView. prepareContentView asks the subclass for a
 * ListAdapter over the overlay items. The inner wrapper finds the list in the inflated layout,
 * attaches the adapter, and redraws the rows whenever the base view asks for an update. Subclasses
 * supply the layout resource and the adapter, and the layout must contain the geo_callout_content
 * list.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentListViewProviderImpl
        extends AbstractWSIMapGeoCalloutContentViewProviderImpl {

    private static final class WSIMapGeoCalloutContentViewWithListView
            extends WSIMapGeoCalloutContentView {

        private ListView mListView;


        private WSIMapGeoCalloutContentViewWithListView(View content,
                                                        WSIMapSettingsManager settingsManager,
                                                        ListAdapter listAdapter,
                                                        Bundle savedInstanceState) {
            super(content, settingsManager, savedInstanceState);

            // The lookup happens in the constructor, so a layout without the list fails here and
            // not later during an update.
            mListView = (ListView) content.findViewById(R.id.geo_callout_content);

            if (null == mListView) {
                throw new IllegalArgumentException("Layout must contain ListView with following id: geo_callout_content");
            }

            mListView.setAdapter(listAdapter);
        }

        @Override
        protected void updateView() {
            // invalidateViews makes every visible row rebuild through the adapter's getView, so
            // changed item data shows without replacing the adapter.
            mListView.invalidateViews();
        }
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(View contentView,
                                                             WSIMapSettingsManager settingsManager,
                                                             List<GeoOverlayItem> geoOverlayItemList,
                                                             Object additionalObject,
                                                             Bundle savedInstanceState) {
        // The adapter is built from the inflated view's context before the wrapper exists, and the
        // wrapper attaches it to the list.
        return new WSIMapGeoCalloutContentViewWithListView(
                contentView,
                settingsManager,
                createListAdapter(contentView.getContext(), settingsManager, geoOverlayItemList),
                savedInstanceState);
    }

    protected abstract ListAdapter createListAdapter(Context context,
                                                     WSIMapSettingsManager settingsManager,
                                                     List<GeoOverlayItem> geoOverlayItemList);
}
