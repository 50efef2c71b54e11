/*
 * Groups map objects by zoom level, with one list per level index from 0 up to the maximum zoom
 * given at construction. An object with zoom level z goes into the list for z and every later
 * list, so a level's list holds everything shown at that level. getGeoObjectsForZLevel returns the
 * internal lists directly, without copying. Parcelling writes the level count, then each level as
 * a Parcelable array, then the max zoom, and the Parcel constructor reads them in exactly that
 * order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class GeoZArray implements Parcelable {

    private static final String TAG = GeoZArray.class.getSimpleName();

    protected List<List<GeoObject>> mArrayOfZLevels;

    private int mMaxZoom;

    GeoZArray(final int maxZoom) {
        mMaxZoom = maxZoom;
        // Creates exactly maxZoom empty lists, at indexes 0 to maxZoom - 1; a maxZoom of 0 leaves
        // no levels.
        mArrayOfZLevels = new ArrayList<List<GeoObject>>(maxZoom);

        for (int i = 0; i < maxZoom; i++) {
            mArrayOfZLevels.add(new ArrayList<GeoObject>());
        }
    }

    void addGeoObject(final GeoObject geo) {
        // Levels outside 1..mMaxZoom are logged and dropped. With mMaxZoom 5 and zoom level 2, the
        // object goes into lists 2, 3 and 4; with zoom level 5 the loop runs zero times.
        if (geo.getZoomLevel() > 0 && geo.getZoomLevel() <= mMaxZoom) {
            // The object appears on its own z-level and on every higher level below the max zoom.
            for (int i = geo.getZoomLevel(); i < mMaxZoom; i++) {
                List<GeoObject> tmpGEOArray = mArrayOfZLevels.get(i);
                tmpGEOArray.add(geo);
            }
        } else {
            Log.e(TAG, "addGeoObject invalid z level = " + geo.getZoomLevel());
        }
    }

    List<GeoObject> getGeoObjectsForZLevel(final int zoomLevel) {
        // The index must lie between 0 and the number of lists minus 1, or ArrayList.get throws
        // IndexOutOfBoundsException. The list itself is returned, so any change to it alters this
        // array.
        return mArrayOfZLevels.get(zoomLevel);
    }

    int getMaxZoom() {
        return mMaxZoom;
    }

    void setMaxZoom(final int maxZoom) {
        // Changes only the limit that addGeoObject checks; the number of level lists stays as it
        // was built.
        mMaxZoom = maxZoom;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mArrayOfZLevels == null) ? 0 : mArrayOfZLevels.hashCode());
        result = prime * result + mMaxZoom;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GeoZArray other = (GeoZArray) obj;
        if (mArrayOfZLevels == null) {
            if (other.mArrayOfZLevels != null) {
                return false;
            }
        } else if (!mArrayOfZLevels.equals(other.mArrayOfZLevels)) {
            return false;
        }
        if (mMaxZoom != other.mMaxZoom) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mArrayOfZLevels.size());

        for (final List<GeoObject> arrForZLevel : mArrayOfZLevels) {
            // The level is copied into an array because writeParcelableArray takes an array; each
            // element is a GeoObject that is also Parcelable.
            final Parcelable[] parcelableArr = new Parcelable[arrForZLevel.size()];

            for (int i = 0; i < arrForZLevel.size(); i++) {
                parcelableArr[i] = arrForZLevel.get(i);
            }

            dest.writeParcelableArray(parcelableArr, flags);
        }

        dest.writeInt(mMaxZoom);
    }

    // Parcelable

    public static final Creator<GeoZArray> CREATOR = new Creator<GeoZArray>() {
        @Override
        public GeoZArray[] newArray(final int size) {
            return new GeoZArray[size];
        }

        @Override
        public GeoZArray createFromParcel(final Parcel source) {
            return new GeoZArray(source);
        }
    };

    private GeoZArray(final Parcel source) {
        final int arrayOfZLevelsSize = source.readInt();

        mArrayOfZLevels = new ArrayList<List<GeoObject>>(arrayOfZLevelsSize);

        final ClassLoader classLoader = getClass().getClassLoader();

        for (int i = 0; i < arrayOfZLevelsSize; i++) {
            final Parcelable[] parcelableArrayForZLevel = source.readParcelableArray(classLoader);
            final List<GeoObject> arrayForZLevel
                    = new ArrayList<GeoObject>(parcelableArrayForZLevel.length);

            for (final Parcelable parcelableGeoObject : parcelableArrayForZLevel) {
                // The cast relies on every unparcelled element being a GeoObject, which holds for
                // data written by writeToParcel above.
                arrayForZLevel.add((GeoObject) parcelableGeoObject);
            }

            mArrayOfZLevels.add(arrayForZLevel);
        }

        mMaxZoom = source.readInt();
    }
}
