/*
 * Builds the list shown inside a map callout for watch and warning polygons. createListAdapter
 * wraps the callout's items in a private adapter. That adapter's getView colors each row from its
 * polygon's fill style and fills in a title and a description. The title comes from a string
 * resource keyed by the polygon's type and subtype; when that key has no resource, the title is
 * joined from two separate resources instead. Every item must answer asPolygonOverlayItem, and its
 * geo object must answer asWatchWarningPolygon, because the base versions of both throw
 * UnsupportedOperationException.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygon;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.List;

class WatchWarningWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {
    /**
     * Prefixes for the two resource keys the fallback title uses: ww_type_ plus the polygon's
     * type, and ww_subtype_ plus its subtype.
     */
    private static final String WW_TYPE_PREFIX = "ww_type_";
    private static final String WW_SUBTYPE_PREFIX = "ww_subtype_";
    
    private static class WWGeoCalloutListAdapterImpl
            extends UnselectableArrayAdapter<GeoOverlayItem> {
        private static final String WEATHER_ALERT_PREFIX = "wa";
        /**
         * Alpha on the 0 to 255 scale applied to the polygon fill color, so 128 makes the row
         * background about half transparent over the callout.
         */
        private static final int ROW_BACKGROUND_ALPHA = 128;

        /**
         * Needed to resolve each item's polygon style and its description text.
         */
        private WSIMapSettingsManager mSettingsManager;
        
        private WWGeoCalloutListAdapterImpl(Context context, int resource,
                int textViewResourceId,
                List<GeoOverlayItem> items,
                WSIMapSettingsManager settingsManager) {
            super(context, resource, textViewResourceId, items);
            mSettingsManager = settingsManager; 
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row view comes from the superclass, and every lookup below uses it directly, so
            // the item layout must contain gc_ww_row, geo_callout_ww_title and
            // geo_callout_ww_desc.
            final View v = super.getView(position, convertView, parent);

            final GeoOverlayItem rowItem = getItem(position);
            
            // obtain proper colors for the view
            final int rowColor = ResourceUtils
                    .applyAlpha(rowItem.asPolygonOverlayItem().getStyle(mSettingsManager).fillColor,
                                ROW_BACKGROUND_ALPHA);
            // set background color
            final View row = v.findViewById(R.id.gc_ww_row);
            row.setBackgroundColor(rowColor);
            
            final Context context = getContext();
            final int calloutBackgroundColor = context.getResources().getColor(R.color.geo_callout_background);
            // The text color is picked from the translucent row color combined by blendColors with
            // the callout background behind it, not from the raw fill color, because that
            // combination is what the text actually sits on.
            final int blendedRGB = ResourceUtils.blendColors(rowColor, calloutBackgroundColor);
            
            final int textColor = ResourceUtils.getTextColor(blendedRGB);

            // title
            final TextView titleView = (TextView)v.findViewById(R.id.geo_callout_ww_title);
            // set title text color
            titleView.setTextColor(textColor);
            
            // set title text
            titleView.setText(getRawTitle(rowItem));

            // description
            final TextView descView = (TextView)v.findViewById(R.id.geo_callout_ww_desc);
            // set description text color
            descView.setTextColor(textColor);
            
            // This replaces whatever the superclass put into geo_callout_ww_desc, which
            // createListAdapter names as the adapter's text view.
            descView.setText(rowItem.getDescription(mSettingsManager, 
                                                    context));
            return v;
        }

        private  String getRawTitle(final GeoOverlayItem item) {
            final Context context = getContext();
            final WatchWarningPolygon watchWarningPolygon = item.getGeoObject().asWatchWarningPolygon();
            final StringBuilder keyBuilder = new StringBuilder();
            // The primary key is wa_ followed by the type and the subtype, so a type of 3 and a
            // subtype of 1 give wa_3_1.
            keyBuilder.append(WEATHER_ALERT_PREFIX).append("_").append(watchWarningPolygon.getType())
                      .append("_").append(watchWarningPolygon.getSubType());
            
            String title = ResourceUtils.getString(keyBuilder.toString(), context);

            if (title == null) {
                if (MapConfigInfo.DEBUG) {
                    Log.d(getClass().getSimpleName(), "getRowTitle: no title found for key = " + keyBuilder.toString());
                }
                
                // setLength(0) empties the builder so it can be reused for the fallback title
                // itself. The subtype text comes first, so resources A for ww_subtype_1 and B for
                // ww_type_3 give the title "A B".
                keyBuilder.setLength(0);
                keyBuilder.append(ResourceUtils.getString(WW_SUBTYPE_PREFIX + watchWarningPolygon.getSubType(),
                                                               context)).append(' ');
                keyBuilder.append(ResourceUtils.getString(WW_TYPE_PREFIX + watchWarningPolygon.getType(),
                                                               context));

                title = keyBuilder.toString();
            }
            return title;
        }
    }

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_watchwarning_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(Context context,
            WSIMapSettingsManager settingsManager,
            List<GeoOverlayItem> geoCalloutItems) {
        // The item layout and the description view id passed here must match the ids that getView
        // looks up.
        return new WWGeoCalloutListAdapterImpl(
                context,
                R.layout.geo_callout_ww_list_item,
                R.id.geo_callout_ww_desc,
                geoCalloutItems,
                settingsManager
        );
    }
}
