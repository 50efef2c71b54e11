/*
 * Builds callout content for one coastal overlay item. It tints a row with the item's polygon fill
 * colour at a fixed alpha, picks a text colour from that tint combined with the callout
 * background, and shows the callout data as the row's text. Only String data produces a content
 * view; any other data, including null, makes the method return null.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.List;

class CoastalWSIMapGeoCalloutContentSingleItemViewProviderImpl extends AbstractWSIMapGeoCalloutContentViewProviderImpl {

    private static final int ROW_BACKGROUND_ALPHA = 128;

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_coastal_content_layout;
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(final View view, final WSIMapSettingsManager settingsManager,
                                                             final List<GeoOverlayItem> items, final Object data, final Bundle savedInstanceState) {
        // Only the first item is read, so an empty list throws IndexOutOfBoundsException; callers
        // must pass at least one item, and that item must convert to a polygon overlay item.
        final GeoOverlayItem item = items.get(0);
        final int fillColor = item.asPolygonOverlayItem().getStyle(settingsManager).fillColor;
        final int backgroundColor = ResourceUtils.applyAlpha(fillColor, ROW_BACKGROUND_ALPHA);

        final View textRow = view.findViewById(R.id.gc_coastal_row);
        textRow.setBackgroundColor(backgroundColor);

        final Context viewContext = view.getContext();
        final int geoCalloutBackground = viewContext.getResources().getColor(R.color.geo_callout_background);
        // The row colour carries reduced alpha, so the text colour is derived from the row colour
        // combined with the callout background rather than from the fill colour alone.
        final int blendedBackgroundColor = ResourceUtils.blendColors(backgroundColor, geoCalloutBackground);
        final int textColor = ResourceUtils.getTextColor(blendedBackgroundColor);

        final TextView textView = (TextView) view.findViewById(R.id.geo_callout_costal_desc);
        textView.setTextColor(textColor);

        final WSIMapGeoCalloutContentView resultView;
        // The row tint and text colour are set whatever the data is, but a content view is
        // returned only when the data is a String.
        if (data instanceof String) {
            final String dataStr = (String) data;
            textView.setText(dataStr);
            resultView = new WSIMapGeoCalloutContentView(view, settingsManager, savedInstanceState);
        } else {
            resultView = null;
        }

        return resultView;
    }
}
