/*
 * Gives the callout of each description-only type a list with one row per touched item showing the
 * item's description for the current settings. The layout resource the type chose is handed to the
 * abstract base through getGeoCalloutContentViewLayout.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.List;

/**
 * Callout content of the items that carry all their callout text themselves (storm cells,
 * earthquakes, tides, traffic incidents, pressure centres, tropical model tracks, hurricane
 * positions): one row per touched item with its description, in the type's own content layout.
 */
class DescriptionWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    /**
     * Comes from GeoDataType.getMapGeoCalloutContentViewProvider, so one class serves seven types
     * with different layouts.
     */
    private final int mContentViewLayout;

    /**
     * @param contentViewLayout the type's content layout; it must hold the ListView
     *            geo_callout_content
     */
    DescriptionWSIMapGeoCalloutContentListViewProviderImpl(final int contentViewLayout) {
        mContentViewLayout = contentViewLayout;
    }

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return mContentViewLayout;
    }

    @Override
    protected ListAdapter createListAdapter(final Context context, final WSIMapSettingsManager settingsManager,
                                            final List<GeoOverlayItem> overlayItems) {
        // A plain ArrayAdapter row would show the item's toString, so getView overwrites the text
        // with the description. With three items, rows 0 and 1 show the separator and row 2, the
        // last, hides it.
        return new UnselectableArrayAdapter<GeoOverlayItem>(context, R.layout.geo_callout_list_item,
                R.id.geo_callout_list_item_text, overlayItems) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // Reuses convertView when one is offered or inflates geo_callout_list_item, so the
                // text and the separator must be set on every call.
                final View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.geo_callout_list_item_text))
                        .setText(getItem(position).getDescription(settingsManager, getContext()));
                // Recycled rows may carry the last row's hidden separator, so it is set each time.
                row.findViewById(R.id.geo_callout_list_separator)
                        .setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
                return row;
            }
        };
    }
}
