/*
 * Keeps the map view type the user picked in shared preferences, falls back to a default that the
 * skin XML can set, and tells registered listeners when the type changes. getMapViewType reads the
 * preference on each call and records the result in mCurrentMapType, which the preference-change
 * callback reuses for its notification. createParser supplies the parser that sets the default
 * from the skin file.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.skin.OnWSIMapSkinSettingsChangedListener;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class WSIMapSkinSettingsImpl extends AbstractWSIMapSettingsImpl implements
        WSIMapSkinSettings {

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    private WSIMapType mCurrentMapType = null;
    /**
     * Returned when no type is stored; starts as HYBRID and is replaced by setDefaultMapViewType
     * while the skin file is parsed.
     */
    private AtomicReference<WSIMapType> mDefaultMapViewTypeRef =
            new AtomicReference<WSIMapType>();

    /**
     * A LinkedHashSet, so listeners are notified in the order added and a listener added twice is
     * kept once.
     */
    private final Set<OnWSIMapSkinSettingsChangedListener> mOnWSIMapSkinSettingsChangedListeners;

    /**
     * Preference key taken from the string resource map_view_type.
     */
    private String mMapViewTypeKey;

    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////

    WSIMapSkinSettingsImpl(Context context, WSIMapSettingsManager settingsManager) {
        super(context, settingsManager);

        mDefaultMapViewTypeRef.set(WSIMapType.HYBRID);
        mMapViewTypeKey = mContext.getString(R.string.map_view_type);
        mOnWSIMapSkinSettingsChangedListeners =
                new LinkedHashSet<OnWSIMapSkinSettingsChangedListener>();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public WSIMapType getMapViewType() {
        // Reads the stored name on each call; e.g. nothing stored gives the default, "SATELLITE"
        // gives SATELLITE, and an unknown name gives NORMAL from fromName rather than the default.
        final String mapViewTypeStr = mPrefs.getString(mMapViewTypeKey, null);
        mCurrentMapType = mDefaultMapViewTypeRef.get();
        if (!TextUtils.isEmpty(mapViewTypeStr)) {
            mCurrentMapType = WSIMapType.fromName(mapViewTypeStr);
        }
        return mCurrentMapType;
    }

    @Override
    public void setMapViewType(WSIMapType mapViewType) {
        // Recorded before the write so a later preference-change callback for this key notifies
        // with this value.
        mCurrentMapType = mapViewType;

        if (mapViewType == null) {
            // Null clears the stored type, so getMapViewType returns the default again; no
            // listener is told here, and with mCurrentMapType null the preference callback does
            // not notify either.
            mPrefs.edit().remove(mMapViewTypeKey).commit();
        } else {
            final boolean commited =
                    mPrefs.edit().putString(mMapViewTypeKey, mapViewType.name()).commit();
            // Listeners hear of the change only after a successful commit; a failed commit is only
            // logged, and only with MapConfigInfo.DEBUG.
            if (!commited) {
                if (MapConfigInfo.DEBUG)
                    Log.e(mTag, "setMapViewType :: failed to set map view type; mapViewType = "
                            + mapViewType);
            } else {
                notifyWSIMapViewTypeChanged(mapViewType);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Interface WSIMapSkinSettings Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void addOnWSIMapSkinSettingsChangedListener(OnWSIMapSkinSettingsChangedListener listener) {
        if (mOnWSIMapSkinSettingsChangedListeners != null) {
            synchronized (mOnWSIMapSkinSettingsChangedListeners) {
                // A new listener gets the current type at once, under the lock; a listener already
                // present gets nothing.
                final boolean added = mOnWSIMapSkinSettingsChangedListeners.add(listener);
                if (added) {
                    listener.onWSIMapMapViewTypeChanged(getMapViewType());
                }
            }
        }
    }

    @Override
    public void removeOnWSIMapSkinSettingsChangedListener(OnWSIMapSkinSettingsChangedListener listener) {
        synchronized (mOnWSIMapSkinSettingsChangedListeners) {
            mOnWSIMapSkinSettingsChangedListeners.remove(listener);
        }
    }

    @Override
    protected void processSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.processSharedPreferenceChanged(sharedPreferences, key);

        // When this key changes, listeners hear mCurrentMapType, which can repeat a notification
        // setMapViewType already sent.
        if (mMapViewTypeKey.equals(key)) {
            if (mCurrentMapType != null) {
                notifyWSIMapViewTypeChanged(mCurrentMapType);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // WSISettingsParserCreator Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public WSISettingsParser createParser() {
        return new WSIMapSkinSettingsParserImpl(this);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Package Methods
    ////////////////////////////////////////////////////////////////////////////

    void setDefaultMapViewType(WSIMapType mapViewType) {
        // Called by the skin parser; it matters only while no type is stored in preferences.
        mDefaultMapViewTypeRef.set(mapViewType);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private Helper Methods
    ////////////////////////////////////////////////////////////////////////////


    private void notifyWSIMapViewTypeChanged(WSIMapType mapViewType) {
        // The lock is held while listeners run, so add and remove calls on other threads wait
        // until every listener has returned.
        if (mOnWSIMapSkinSettingsChangedListeners != null) {
            synchronized (mOnWSIMapSkinSettingsChangedListeners) {
                for (OnWSIMapSkinSettingsChangedListener listener : mOnWSIMapSkinSettingsChangedListeners) {
                    listener.onWSIMapMapViewTypeChanged(mapViewType);
                }
            }
        }
    }
}
