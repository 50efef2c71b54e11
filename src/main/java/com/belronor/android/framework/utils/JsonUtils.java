/*
 * Reads typed values out of org.json objects and tolerates absent or unusable keys: most getters
 * catch the library's JSONException, log it when the map debug flag is set, and return the
 * caller's default. The string-based readers share isEmpty, so a JSON null counts as missing.
 * getDate builds on getString and uses the NO_DATE sentinel to mean "no date", and getMap flattens
 * one level of nesting into dotted keys.
 */
package com.belronor.android.framework.utils;

import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class that provides some helper methods for parsing JSON objects.
 */
public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Epoch sentinel, compared by equals, so a real date at exactly 1970-01-01T00:00:00Z can't be
     * told apart from a missing one.
     */
    public static final Date NO_DATE = new Date(0);

    public static boolean isEmpty(String str) {
        // getString gives back the text "null" for a JSON null value, so {"a": null} counts as
        // empty here.
        return TextUtils.isEmpty(str) || str.equals("null");
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String name) throws JSONException {
        // Null comes back only for a null object or an absent key. A key holding a non-object
        // value still makes getJSONObject throw, and that JSONException reaches the caller.
        return jsonObject != null && jsonObject.has(name) ? jsonObject.getJSONObject(name) : null;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name) throws JSONException {
        return jsonObject != null && jsonObject.has(name) ? jsonObject.getJSONArray(name) : null;
    }

    public static float getFloat(JSONObject jsonObject, String name, float defValue) {
        try {
            // getString turns a JSON number into text, so both 2.5 and "2.5" parse to 2.5f. A
            // missing key throws, and the default is kept.
            String value = jsonObject.getString(name);

            if (!JsonUtils.isEmpty(value)) {
                defValue = Float.parseFloat(value);
            }
        } catch (JSONException jex) {
            if (MapConfigInfo.DEBUG) Log.e(TAG, "getFloat :: error while getting float value from JSON object", jex);
        }

        return defValue;
    }


    public static float getFloat(JSONObject jsonObject, String name) {
        // NaN as the default lets callers detect a missing value with Float.isNaN.
        return getFloat(jsonObject, name, Float.NaN);
    }

    public static int getInt(JSONObject jsonObject, String name, int defValue) {
        if (jsonObject != null) {
            try {
                defValue = jsonObject.getInt(name);
            } catch (JSONException jex) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "getInt :: error while getting int value from JSON object", jex);
            }
        }

        return defValue;
    }

    public static int parseInt(JSONObject jsonObject, String name, int defValue) {
        if (jsonObject != null) {
            try {
                // The value is read as text and converted by ParserUtils.intValue. Only a
                // JSONException from getString leaves defValue untouched.
                defValue = ParserUtils.intValue(jsonObject.getString(name), 0);
            } catch (JSONException jex) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "parseInt :: error while getting int value from JSON object", jex);
            }
        }

        return defValue;
    }

    public static String getString(JSONObject jsonObject, String name, String defValue) {
        if (jsonObject != null) {
            try {
                String value = jsonObject.getString(name);

                if (!JsonUtils.isEmpty(value)) {
                    defValue = value;
                }
            } catch (JSONException jex) {
                if (MapConfigInfo.DEBUG) Log.e(TAG, "getString :: error while getting string value from JSON object", jex);
            }
        }

        return defValue;
    }

    public static String getString(JSONObject jsonObject, String name) {
        // With "" as the default, this overload never yields null for a missing, empty or "null"
        // value.
        return getString(jsonObject, name, "");
     }

    public static Date getDate(JSONObject jsonObject, String name, DateFormat dateFormat) {
        String dateStr = JsonUtils.getString(jsonObject, name, "");

        // Absent, empty and "null" values short-circuit to NO_DATE before ParserUtils.dateValue is
        // reached.
        return JsonUtils.isEmpty(dateStr) ? NO_DATE : ParserUtils.dateValue(dateStr, dateFormat);
    }

    public static Date getDate(JSONObject jsonObject, String name, DateFormat dateFormat, Date defaultValue) {
        Date date = getDate(jsonObject, name, dateFormat);

        // Example: with the key absent, getDate gives NO_DATE, equals matches, and defaultValue is
        // returned.
        return !NO_DATE.equals(date) ? date : defaultValue;
    }

    /**
     * Example: {"p":{"a":"1","b":{"x":"2"}}} read with name "p" gives a=1 then b.x=2, kept in the
     * order the library iterates the keys. An absent name gives an empty map.
     */
    public static LinkedHashMap<String, String> getMap(JSONObject jsObj, String name) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

        try {
            if (jsObj.has(name)) {
                JSONObject targetJSONObj = jsObj.getJSONObject(name);

                if (targetJSONObj != null) {
                    Iterator<String> typeIter = targetJSONObj.keys();

                    while (typeIter.hasNext()) {
                        String parentKey = typeIter.next();

                        try {
                            // Some parameters may have nested elements
                            JSONObject jsChild = targetJSONObj.getJSONObject(parentKey);
                            Iterator<String> childIter = jsChild.keys();
                            while (childIter.hasNext()) {
                                String childKey = childIter.next();
                                parameters.put(parentKey + "." + childKey, jsChild.getString(childKey));
                            }
                        } catch (Exception ex) {
                            // A value that isn't an object makes getJSONObject throw. The catch
                            // then stores it whole under its own key, so every flat entry passes
                            // through here, not only real errors.
                            if (MapConfigInfo.DEBUG) Log.e(TAG, "getMap :: error while parsing parameters", ex);
                            // not nested
                            parameters.put(parentKey, targetJSONObj.getString(parentKey));
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            if (MapConfigInfo.DEBUG) Log.e(TAG, "getMap :: error while getting map from JSON object", ex);
        }

        return parameters;
    }
}
