/*
 * Holds one location's fields, all fixed except the alias, and converts them three ways: to
 * readable descriptions, to and from the JSON that LocationManager keeps, and to and from a
 * Parcel. Strings are never null. Missing coordinates are NaN, which toJSON leaves out and
 * fromJSON turns back into NaN. Identity rests on the ID alone, so equal locations may differ in
 * alias or in any other field.
 */
package com.belronor.android.framework.app.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A place the user follows: a stationary location found by search or named in the skin, or the
 * mobile location taken from the phone. Two locations are equal when their IDs are equal, ignoring
 * case, so the alias can change without changing the location's identity (it is used as a key of
 * the weather cache). The ID is what the weather service is asked for.
 */
public class Location implements WSIMapLocation {

    /**
     * Keys written by toJSON and read by fromJSON; renaming one leaves JSON written before the
     * change unreadable under the new name.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_CITY = "city";
    private static final String JSON_STATE = "state";
    private static final String JSON_COUNTRY = "country";
    private static final String JSON_ZIP = "zip";
    private static final String JSON_LATITUDE = "lat";
    private static final String JSON_LONGITUDE = "lon";
    private static final String JSON_ALIAS = "alias";
    private static final String JSON_MOBILE = "mobile";

    private static final String DESCRIPTION_SEPARATOR = ", ";

    /**
     * Never null, since the constructor maps null to the empty string. equals and hashCode use
     * only this field.
     */
    private final String mId;
    private final String mCity;
    private final String mStateAbbreviation;
    private final String mCountryName;
    private final String mZipCode;
    /** NaN while the coordinates are unknown, as for a location named by ZIP code only. */
    private final double mLatitude;
    private final double mLongitude;
    private final boolean mMobile;
    /**
     * The only field that changes after construction. It is not part of equals or hashCode.
     */
    private String mAlias;

    /**
     * A location known by its ZIP code only; the ZIP code is its ID.
     */
    public Location(String zipCode) {
        // Example: Location("02134") has ID and ZIP code "02134", empty city, state and country,
        // NaN coordinates, and is not mobile.
        this(zipCode, null, null, null, zipCode, Double.NaN, Double.NaN, false);
    }

    public Location(String id, String city, String stateAbbreviation, String countryName,
            String zipCode, double latitude, double longitude, boolean mobile) {
        // Nulls become empty strings, so the getters, the descriptions and equals never meet null.
        mId = id == null ? "" : id;
        mCity = city == null ? "" : city;
        mStateAbbreviation = stateAbbreviation == null ? "" : stateAbbreviation;
        mCountryName = countryName == null ? "" : countryName;
        mZipCode = zipCode == null ? "" : zipCode;
        mLatitude = latitude;
        mLongitude = longitude;
        mMobile = mobile;
    }

    /**
     * The phone's own position. Its ID is made of the coordinates, so each new position is a new
     * location for the weather cache.
     */
    static Location createMobileLocation(double latitude, double longitude) {
        // Example: 42.36012, -71.05891 gives "42.3601,-71.0589". Positions that round to the same
        // four decimals share an ID. Locale.US keeps the decimal point, which a comma-decimal
        // locale would turn into a comma, mixing it with the separator.
        final String id = String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
        return new Location(id, null, null, null, null, latitude, longitude, true);
    }

    private Location(Parcel src) {
        // Reads the fields in exactly the order writeToParcel writes them; a change to either
        // order must be made in both.
        mId = src.readString();
        mCity = src.readString();
        mStateAbbreviation = src.readString();
        mCountryName = src.readString();
        mZipCode = src.readString();
        mLatitude = src.readDouble();
        mLongitude = src.readDouble();
        // The flag travels as an int, 1 for true and 0 for false.
        mMobile = src.readInt() != 0;
        mAlias = src.readString();
    }

    public String getId() {
        return mId;
    }

    public String getCity() {
        return mCity;
    }

    public String getStateAbbreviation() {
        return mStateAbbreviation;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getZipCode() {
        return mZipCode;
    }

    /**
     * @return the nickname the user gave, or null if none
     */
    public String getAlias() {
        return mAlias;
    }

    /**
     * An empty alias removes the nickname.
     */
    void setAlias(String alias) {
        // TextUtils.isEmpty is true for both null and "", so both clear the alias.
        mAlias = TextUtils.isEmpty(alias) ? null : alias;
    }

    public LatLng getGeoPoint() {
        // A new LatLng is built on every call from the stored coordinates.
        return new LatLng(mLatitude, mLongitude);
    }

    @Override
    public LatLng getGeoCoordinates() {
        return getGeoPoint();
    }

    @Override
    public boolean isMobileLocation() {
        return mMobile;
    }

    /**
     * @return the alias if set, else the city, else the ZIP code, else the ID
     */
    public String getShortDescription() {
        if (mAlias != null) {
            return mAlias;
        }
        return getPlaceName();
    }

    /**
     * Example: "Boston, MA, USA"; with an alias "Home" and includeAlias, "Home (Boston, MA, USA)".
     */
    public String getLongDescription(boolean includeAlias) {
        final StringBuilder sb = new StringBuilder();
        // With no city, the place name stands alone. For example,
        // Location("02134").getLongDescription(false) gives "02134". State and country are then
        // left out even when set.
        if (TextUtils.isEmpty(mCity)) {
            sb.append(getPlaceName());
        } else {
            sb.append(mCity);
            if (!TextUtils.isEmpty(mStateAbbreviation)) {
                sb.append(DESCRIPTION_SEPARATOR).append(mStateAbbreviation);
            }
            if (!TextUtils.isEmpty(mCountryName)) {
                sb.append(DESCRIPTION_SEPARATOR).append(mCountryName);
            }
        }
        if (includeAlias && mAlias != null) {
            // The alias is put in front and the rest is wrapped in parentheses, giving "Home
            // (Boston, MA, USA)".
            sb.insert(0, mAlias + " (").append(')');
        }
        return sb.toString();
    }

    private String getPlaceName() {
        if (!TextUtils.isEmpty(mCity)) {
            return mCity;
        }
        // Fallback order after the city: the ZIP code, then the ID. A mobile location, which has
        // neither city nor ZIP code, shows its coordinate ID.
        return TextUtils.isEmpty(mZipCode) ? mId : mZipCode;
    }

    JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(JSON_ID, mId);
        json.put(JSON_CITY, mCity);
        json.put(JSON_STATE, mStateAbbreviation);
        json.put(JSON_COUNTRY, mCountryName);
        json.put(JSON_ZIP, mZipCode);
        // JSON has no NaN, so unknown coordinates are left out.
        if (!Double.isNaN(mLatitude) && !Double.isNaN(mLongitude)) {
            json.put(JSON_LATITUDE, mLatitude);
            json.put(JSON_LONGITUDE, mLongitude);
        }
        // The mobile flag is always written, and the alias only when set.
        json.put(JSON_MOBILE, mMobile);
        if (mAlias != null) {
            json.put(JSON_ALIAS, mAlias);
        }
        return json;
    }

    static Location fromJSON(JSONObject json) throws JSONException {
        // getString throws JSONException when the ID is missing, so such an entry is rejected. The
        // other fields are optional: optString gives "" and optDouble gives NaN when a key is
        // absent, so coordinates that toJSON left out come back as NaN.
        final Location location = new Location(json.getString(JSON_ID),
                json.optString(JSON_CITY), json.optString(JSON_STATE),
                json.optString(JSON_COUNTRY), json.optString(JSON_ZIP),
                json.optDouble(JSON_LATITUDE), json.optDouble(JSON_LONGITUDE),
                json.optBoolean(JSON_MOBILE));
        // A null fallback keeps a missing alias null, and setAlias also turns "" into null.
        location.setAlias(json.optString(JSON_ALIAS, null));
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Location)) {
            return false;
        }
        // IDs are compared ignoring case, so "Boston" equals "BOSTON" even with different aliases
        // or coordinates.
        return mId.equalsIgnoreCase(((Location) o).mId);
    }

    @Override
    public int hashCode() {
        // Lowercasing with a fixed locale gives IDs that differ only in case the same hash, to
        // match equals.
        return mId.toLowerCase(Locale.US).hashCode();
    }

    /**
     * The text lists of locations show.
     */
    @Override
    public String toString() {
        return getLongDescription(true);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order. The alias is written
        // last and may be null.
        dest.writeString(mId);
        dest.writeString(mCity);
        dest.writeString(mStateAbbreviation);
        dest.writeString(mCountryName);
        dest.writeString(mZipCode);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mMobile ? 1 : 0);
        dest.writeString(mAlias);
    }

    /**
     * Android looks up this field by name to rebuild Location objects from a Parcel.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
