/*
 * Holds one immutable weather alert and converts it between four forms: a JSON object from the
 * feed (parseFromJSONObject), a positional JSON array for storage (serializeToJSONArray and
 * deserializeFromJSONArray), an Android Parcel (writeToParcel and CREATOR), and a sort order
 * (compareTo). The public constructor replaces every null argument with a default, so alerts built
 * through it return non-null values from every getter. Dates are stored as strings through the
 * shared JSON_DATE_FORMATTER in arrays, but travel as epoch milliseconds in parcels. equals and
 * hashCode depend on the id alone, while ordering uses severity and times.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.utils.WSIAppConstants;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAlert implements  Comparable<WeatherAlert>, Parcelable {

    private static final String TAG = WeatherAlert.class.getSimpleName();

    // attributes
    private static final String A_TYPE = "type";
    private static final String A_START_TIME = "start";
    private static final String A_END_TIME = "end";
    private static final String A_TEXT = "txt";
    private static final String A_AREA = "area";
    private static final String A_COUNTY = "county";
    private static final String A_STATE = "state";
    private static final String A_ID = "id";

    /**
     * Minimum element count deserializeFromJSONArray checks before it reads any position.
     */
    private static final int SERIALIZED_JSON_ARR_EXPECTED_LENGTH = 8;

    /**
     * Severity category derived from the type string through AlertType; the JSON array keeps only
     * mStrType, and the category is recomputed when the array is read back.
     */
    private final AlertType mType;
    private final String mStrType;
    private final Date mStartTime;
    private final Date mEndTime;
    private final String mHeadline;
    private final String mBulletin;
    private final String mGeographicName;
    private final String mCountyName;
    private final String mStateAbbreviation;
    private final String mId;
    /**
     * Time the alert arrived, used as the second sort key in compareTo.
     */
    private final Date mReceivedTime;

    public WeatherAlert(AlertType type, String strType, Date startTime, Date endTime, String headline,
            String bulletin, String geographicName, String countyName, String stateAbbreviation, String id,
            Date receivedTime) {
        // Null inputs fall back to ADVISORY, an empty string or the current time, so later code
        // can use every field without null checks. The id is also trimmed, so " 42 " and "42" give
        // equal alerts.
        mType = type == null ? AlertType.ADVISORY : type;
        mStrType = strType == null ? "" : strType;
        mStartTime = startTime == null ? new Date() : startTime;
        mEndTime = endTime == null ? new Date() : endTime;
        mHeadline = headline == null ? "" : headline;
        mBulletin = bulletin == null ? "" : bulletin;
        mGeographicName = geographicName == null ? "" : geographicName;
        mCountyName = countyName == null ? "" : countyName;
        mStateAbbreviation = stateAbbreviation == null ? "" : stateAbbreviation;
        mId = id == null ? "" : id.trim();
        mReceivedTime = receivedTime == null ? new Date() : receivedTime;
    }

    /**
     * Getters to retrieve the properties of the Alert
     */

    public AlertType getType() {
        return mType;
    }
    public String getStrType() {
        return mStrType;
    }
    public Date getStartTime() {
        return mStartTime;
    }
    public Date getEndTime() {
        return mEndTime;
    }
    public String getHeadline() {
        return mHeadline;
    }

    public String getBulletin() {
        return mBulletin;
    }
    public String getGeographicName() {
        return mGeographicName;
    }
    public String getCountyName() {
        return mCountyName;
    }
    public String getStateAbbreviation() {
        return mStateAbbreviation;
    }
    public String getId() {
        return mId;
    }
    public Date getReceivedTime() {
        return mReceivedTime;
    }

    /**
     * method to serialize the Weather Alert into a JSON array
     * 
     * @return JSONArray
     */
    public JSONArray serializeToJSONArray() throws JSONException {
        // The positions form the storage layout: type string, start, end, headline, bulletin,
        // area, county, state, id, received time, ten entries in all. deserializeFromJSONArray
        // reads these same indexes, so inserting or reordering an element here breaks reading
        // arrays written earlier.
        return new JSONArray().put(mStrType).put(getDateAsString(mStartTime)).put(getDateAsString(mEndTime))
                .put(mHeadline).put(mBulletin).put(mGeographicName).put(mCountyName).put(mStateAbbreviation).
                put(mId).put(getDateAsString(mReceivedTime));
    }

    /**
     * an implementation of the Comparable interface, is used to sort the lists
     * of weather alerts. The comparison is first done by type, then the latest
     * received, then by start-time.
     * 
     * @return negative value if this Weather Alert is more severe than the
     *         other one, or equally severe and received later
     */
    @Override
    public int compareTo(WeatherAlert another) {
        // Higher severity sorts first, and a null argument counts as less severe, so it sorts
        // after this alert. Example: severities 3 and 1 give -1, which places the alert with
        // severity 3 earlier.
        if (null == another
                || this.mType.getSeverity() > another.mType.getSeverity()) {
            return -1;
        } else if (this.mType.getSeverity() < another.mType.getSeverity()) {
            return 1;
        }

        // Negating the date comparison puts the later-received alert first. If this alert arrived
        // at 10:05 and the other at 10:00, Date.compareTo gives 1 and this returns -1.
        int compareVal = 0 - (this.mReceivedTime.compareTo(another.mReceivedTime));
        if (0 != compareVal) {
            return compareVal;
        }
        // The last tie-break is ascending start time, so when severity and receipt time are equal,
        // the alert that starts earlier comes first.
        return this.mStartTime.compareTo(another.mStartTime);
    }

    /**
     * also a part of implementing the parcelable interface - ignore
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * convert the weather alert data into parcelable data
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the severity number is written for the type, and the Parcel constructor rebuilds
        // AlertType from it with getTypeFromSeverity. The write order here must match the read
        // order there, field for field.
        dest.writeInt(mType.getSeverity());
        dest.writeString(mStrType);
        dest.writeLong(mStartTime.getTime());
        dest.writeLong(mEndTime.getTime());
        dest.writeString(mHeadline);
        dest.writeString(mBulletin);
        dest.writeString(mGeographicName);
        dest.writeString(mCountyName);
        dest.writeString(mStateAbbreviation);
        dest.writeString(mId);
        dest.writeLong(mReceivedTime.getTime());
    }

    /**
     * hash code for the Weather Alert, based on its id
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only the id, which keeps it consistent with equals. Alerts with the same
        // id collapse into one entry in hash sets even when their text differs.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    /**
     * determining if the Weather Alert is equals to the specified object
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeatherAlert other = (WeatherAlert) obj;
        // Two alerts are equal exactly when their ids match; type, times and text are ignored.
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        return true;
    }

    /**
     * Getting the headline of the Weather Alert
     */
    @Override
    public String toString() {
        return mHeadline;
    }

    /**
     * Recreate a Weather Alert from a JSON array produced by
     * {@link #serializeToJSONArray()}.
     * 
     * @param arr a jSON array
     */
    public static WeatherAlert deserializeFromJSONArray(JSONArray arr) throws JSONException {
        WeatherAlert alert = null;
        // A null or too-short array gives null instead of an alert, so callers must check the
        // result.
        if (null != arr && SERIALIZED_JSON_ARR_EXPECTED_LENGTH <= arr.length()) {
            String typeStr = arr.getString(0);
            // The type string is stored as is and also converted to an AlertType. A date string
            // that is empty or fails to parse becomes null here, and the constructor then replaces
            // it with the current time.
            alert = new WeatherAlert(AlertType.getTypeFromSeverityString(typeStr),
                    typeStr,
                    getDateFromString(arr.getString(1)),
                    getDateFromString(arr.getString(2)),
                    arr.getString(3),
                    arr.getString(4),
                    arr.getString(5),
                    arr.getString(6),
                    arr.getString(7),
                    arr.getString(8),
                    getDateFromString(arr.getString(9)));
        }
        return alert;
    }

    /**
     * parsing a Weather Alert from a JSON object.
     * 
     * @param wA a JSON object
     */
    public static WeatherAlert parseFromJSONObject(JSONObject wA) throws JSONException {
        return parseFromJSONObject(wA, null);
    }

    public static WeatherAlert parseFromJSONObject(JSONObject wA, Date receivedTime) throws JSONException {
        WeatherAlert alert = null;
        if (null != wA) {
            String typeStr = wA.getString(A_TYPE);
            // The feed gives start and end in seconds, and multiplying the long by 1000 converts
            // them to milliseconds for Date. For example, 1700000000 becomes 1700000000000.
            long startTimeMilliseconds = 1000 * wA.getLong(A_START_TIME);
            long endTimeMillisconds = 1000 * wA.getLong(A_END_TIME);
            String type = typeStr;
            Date startTime = new Date(startTimeMilliseconds);
            Date endTime = new Date(endTimeMillisconds);
            // The feed object has no separate headline, so the type string doubles as the
            // headline, which is also what toString shows.
            String headline = type;
            String bulletin = wA.getString(A_TEXT);
            String geographicName = wA.getString(A_AREA);
            String countyName = wA.getString(A_COUNTY);
            String stateAbbreviation = wA.getString(A_STATE);
            String id = wA.getString(A_ID);
            // When no receipt time is supplied, the moment of parsing is used; the one-argument
            // overload always takes this path.
            receivedTime = (null == receivedTime) ? new Date()
                    : receivedTime;
            alert = new WeatherAlert(AlertType.getTypeFromSeverityString(typeStr), typeStr, startTime, endTime,
                    headline, bulletin, geographicName,
                    countyName, stateAbbreviation, id, receivedTime);
        }
        return alert;
    }

    /**
     * an implementation of the Parcelable interface - reconstructing a Weather
     * Alert from a parcelable object
     * 
     * @param src the parcelable object
     */
    private WeatherAlert(Parcel src) {
        // Reads in exactly the order of writeToParcel. Unlike the public constructor, it applies
        // no null defaults, so strings keep whatever the parcel held.
        mType = AlertType.getTypeFromSeverity(src.readInt());
        mStrType = src.readString();
        mStartTime = new Date(src.readLong());
        mEndTime = new Date(src.readLong());
        mHeadline = src.readString();
        mBulletin = src.readString();
        mGeographicName = src.readString();
        mCountyName = src.readString();
        mStateAbbreviation = src.readString();
        mId = src.readString();
        mReceivedTime = new Date(src.readLong());
    }

    private static String getDateAsString(Date date) {
        // A null date becomes an empty string, which getDateFromString maps back to null when
        // reading.
        return null != date ? WSIAppConstants.JSON_DATE_FORMATTER.format(date) : "";
    }

    private static Date getDateFromString(String strDate) {
        // Empty input returns null without logging, and unparseable text is logged and also
        // returns null. Both cases reach the constructor as missing dates.
        if (!TextUtils.isEmpty(strDate)) {
            try {
                return WSIAppConstants.JSON_DATE_FORMATTER.parse(strDate);
            } catch (ParseException pe) {
                Log.e(TAG, " getDateFromString :: failed to parse the string [" + strDate + "] to get a Date", pe);
            }
        }
        return null;
    }

    /**
     * implementing the Parcelable.Creator interface for the Weather Alert -
     * ignore
     */
    public static final Parcelable.Creator<WeatherAlert> CREATOR = new Parcelable.Creator<WeatherAlert>() {
        @Override
        public WeatherAlert createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which is the only path that turns
            // parcels back into alerts.
            return new WeatherAlert(source);
        }

        @Override
        public WeatherAlert[] newArray(int size) {
            return new WeatherAlert[size];
        }
    };
}
