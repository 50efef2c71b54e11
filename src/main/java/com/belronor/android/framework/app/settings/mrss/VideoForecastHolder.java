/*
 * Loads a bundled XML resource of media RSS items once, at construction, and then looks up the
 * item that matches a location's city. The constructor finds the raw resource by name and streams
 * it through an MRSSParser SAX handler built with the given code. It keeps the parser's feed
 * unless an exception is thrown. getMRSSItemForLocation scans that feed in order and returns the
 * first item whose keywords match.
 */
package com.belronor.android.framework.app.settings.mrss;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.mrss.MRSSItem;
import com.belronor.android.framework.app.mrss.MRSSParser;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSParser;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.utils.ResourceUtils;

import java.io.InputStream;

public class VideoForecastHolder {

    private static final String TAG = VideoForecastHolder.class.getSimpleName();

    private static final String VIDEO_FORECAST_RAW_RES_NAME = "mrss_mov";
    private RSSFeed rssFeed = null;

    public VideoForecastHolder(final String posRefCode, final Context context) {

        final RSSParser videoForecastParser = new MRSSParser(posRefCode);
        try {
            // -1 is passed as the value to use when the name matches no raw resource, and the
            // check below relies on that sentinel.
            final int videoForecastResId = ResourceUtils.getRawResourceId(VIDEO_FORECAST_RAW_RES_NAME, context, -1);

            if (-1 != videoForecastResId) {
                final InputStream stream = context.getResources().openRawResource(videoForecastResId);
                Xml.parse(stream, Xml.Encoding.UTF_8, videoForecastParser);
            } else {
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "VideoForecastHolder :: MRSS movies configuration file not found. Resource name '"
                            + VIDEO_FORECAST_RAW_RES_NAME + "'");
                }
            }
        } catch (Exception e) {
            if (AppConfigInfo.DEBUG) {
                Log.e(TAG, "VideoForecastHolder :: failed to parse MRSS movies configuration file", e);
            }
            // Returning here leaves rssFeed null, so every later lookup returns null.
            return;
        }

        // This line is also reached when the resource was not found, in which case no parse ran.
        rssFeed = videoForecastParser.getFeed();

    }

    public MRSSItem getMRSSItemForLocation(final Location location) {
        MRSSItem item;
        if(rssFeed == null || location == null) {
            return null;
        }
        for(RSSItem rssItem : rssFeed.getItems()) {
            // The cast assumes every item the MRSS parser produced is an MRSSItem; any other
            // RSSItem would throw ClassCastException.
            item = (MRSSItem)rssItem;
            // The city is lower-cased before matching, so the keywords must hold lower-case text,
            // e.g. city "Boston" matches "boston"; a null city would throw here.
            if (item.getKeywords().contains(location.getCity().toLowerCase())) {
                return item;
            }
        }
        return null;
    }
}
