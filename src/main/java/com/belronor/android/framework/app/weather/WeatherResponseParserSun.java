/*
 * Converts weather JSON responses into parts of a WeatherInfo object. Three ParseWeather
 * implementations each take one root object from the response: a nowcast forecast, an array of
 * past observations, or a single current observation with a nested imperial block. Each reads its
 * fields through JsonUtils, derives converted values with UnitsConvertor, builds one result object
 * and stores it on the destination; it returns false when the object it needs is missing. Shared
 * static helpers choose a phrase that fits a word-length limit, parse timestamps and the UTC
 * offset, and map the extended icon code through a static lookup table to a display code, with a
 * missing-data fallback. The date formats and the table are static and shared by every caller.
 */
package com.belronor.android.framework.app.weather;

import android.text.TextUtils;
import android.util.SparseArray;

import com.belronor.android.framework.utils.JsonUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.WSIAppConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the nested parsers declare no fields of their own, so a parser
 * instance carries no state between calls.
 */
public class WeatherResponseParserSun {
    private static final String TAG = WeatherResponseParserSun.class.getSimpleName();

    /**
     * Evaluates to 11: one ten-character block plus one. getBestString rejects a phrase when the
     * longest word it reports exceeds this, so ParseCurrent's forecast phrase falls back to a
     * shorter field as soon as any word runs past 11 characters.
     */
    static final int SHORT_WORD_LEN = 1 * "XXXXXXXXXX".length() + 1;

    /**
     * Evaluates to 99: nine ten-character blocks plus nine. Few words reach this, so the localized
     * condition in ParseCurrent normally keeps the longest phrase field even when the short-limit
     * phrase had to fall back.
     */
    static final int LONG_WORD_LEN = 9 * "XXXXXXXXXX".length() + 9;

    /**
     * Kept as a string so getIconCode returns the same type whether the code came from the table
     * or from this fallback.
     */
    static final String NO_DATA_ICON_STR = "86";

    /**
     * Mapping for extended icon code (TWC code) to Mobile API icon code
     * (TWC code). Values of extended icon code that are not referenced here are
     * treated as invalid ones and replaced by 86 which is well known as
     * "Missing data" icon
     */
    static final SparseArray<Integer> TWC_EXT_TO_MOBILE = new SparseArray<Integer>();
    static {
        // The static block runs once during class initialization, before getIconCode can read the
        // table. Keys are plain ints; values are boxed Integers that getIconCode turns into
        // strings.
        TWC_EXT_TO_MOBILE.put(300, 84);
        TWC_EXT_TO_MOBILE.put(310, 84);
        TWC_EXT_TO_MOBILE.put(400, 84);
        TWC_EXT_TO_MOBILE.put(401, 84);
        TWC_EXT_TO_MOBILE.put(402, 84);
        TWC_EXT_TO_MOBILE.put(410, 84);
        TWC_EXT_TO_MOBILE.put(412, 84);
        TWC_EXT_TO_MOBILE.put(422, 84);
        TWC_EXT_TO_MOBILE.put(429, 84);
        TWC_EXT_TO_MOBILE.put(470, 84);
        TWC_EXT_TO_MOBILE.put(471, 84);
        TWC_EXT_TO_MOBILE.put(472, 84);
        TWC_EXT_TO_MOBILE.put(480, 84);
        TWC_EXT_TO_MOBILE.put(481, 84);
        TWC_EXT_TO_MOBILE.put(482, 84);
        TWC_EXT_TO_MOBILE.put(490, 84);
        TWC_EXT_TO_MOBILE.put(491, 84);
        TWC_EXT_TO_MOBILE.put(492, 84);

        // Only the listed keys are mapped. A neighbouring value that is absent, such as 502
        // between 500 and 510, has no entry and ends at the missing-data fallback.
        TWC_EXT_TO_MOBILE.put(500, 79);
        TWC_EXT_TO_MOBILE.put(510, 79);
        TWC_EXT_TO_MOBILE.put(570, 79);
        TWC_EXT_TO_MOBILE.put(580, 79);
        TWC_EXT_TO_MOBILE.put(590, 79);
        TWC_EXT_TO_MOBILE.put(600, 79);
        TWC_EXT_TO_MOBILE.put(601, 79);
        TWC_EXT_TO_MOBILE.put(610, 79);
        TWC_EXT_TO_MOBILE.put(611, 79);
        TWC_EXT_TO_MOBILE.put(640, 79);
        TWC_EXT_TO_MOBILE.put(650, 79);
        TWC_EXT_TO_MOBILE.put(660, 79);
        TWC_EXT_TO_MOBILE.put(670, 79);
        TWC_EXT_TO_MOBILE.put(680, 79);
        TWC_EXT_TO_MOBILE.put(690, 79);
        TWC_EXT_TO_MOBILE.put(700, 79);
        TWC_EXT_TO_MOBILE.put(701, 79);
        TWC_EXT_TO_MOBILE.put(705, 79);
        TWC_EXT_TO_MOBILE.put(706, 79);
        TWC_EXT_TO_MOBILE.put(710, 79);
        TWC_EXT_TO_MOBILE.put(711, 79);
        TWC_EXT_TO_MOBILE.put(715, 79);
        TWC_EXT_TO_MOBILE.put(716, 79);
        TWC_EXT_TO_MOBILE.put(720, 79);
        TWC_EXT_TO_MOBILE.put(725, 79);
        TWC_EXT_TO_MOBILE.put(730, 79);
        TWC_EXT_TO_MOBILE.put(735, 79);
        TWC_EXT_TO_MOBILE.put(750, 79);
        TWC_EXT_TO_MOBILE.put(751, 79);
        TWC_EXT_TO_MOBILE.put(755, 79);
        TWC_EXT_TO_MOBILE.put(756, 79);
        TWC_EXT_TO_MOBILE.put(760, 79);
        TWC_EXT_TO_MOBILE.put(761, 79);
        TWC_EXT_TO_MOBILE.put(765, 79);
        TWC_EXT_TO_MOBILE.put(766, 79);
        TWC_EXT_TO_MOBILE.put(770, 79);
        TWC_EXT_TO_MOBILE.put(775, 79);
        TWC_EXT_TO_MOBILE.put(780, 79);
        TWC_EXT_TO_MOBILE.put(785, 79);

        TWC_EXT_TO_MOBILE.put(800, 90);
        TWC_EXT_TO_MOBILE.put(801, 89);
        TWC_EXT_TO_MOBILE.put(802, 89);
        TWC_EXT_TO_MOBILE.put(810, 89);
        // A second put for the same key replaces the first value, so 810 resolves to 78. The same
        // replacement happens below for 910, 1210, 1211 and 1240, where the later line decides the
        // result.
        TWC_EXT_TO_MOBILE.put(810, 78);
        TWC_EXT_TO_MOBILE.put(815, 89);
        TWC_EXT_TO_MOBILE.put(820, 89);
        TWC_EXT_TO_MOBILE.put(825, 89);
        TWC_EXT_TO_MOBILE.put(850, 70);
        TWC_EXT_TO_MOBILE.put(870, 89);
        TWC_EXT_TO_MOBILE.put(871, 89);
        TWC_EXT_TO_MOBILE.put(872, 89);
        TWC_EXT_TO_MOBILE.put(880, 89);
        TWC_EXT_TO_MOBILE.put(881, 89);
        TWC_EXT_TO_MOBILE.put(882, 89);
        TWC_EXT_TO_MOBILE.put(890, 89);
        TWC_EXT_TO_MOBILE.put(891, 89);
        TWC_EXT_TO_MOBILE.put(892, 89);
        TWC_EXT_TO_MOBILE.put(900, 76);
        TWC_EXT_TO_MOBILE.put(901, 76);
        TWC_EXT_TO_MOBILE.put(902, 76);
        TWC_EXT_TO_MOBILE.put(910, 76);
        TWC_EXT_TO_MOBILE.put(910, 78);
        TWC_EXT_TO_MOBILE.put(950, 70);
        TWC_EXT_TO_MOBILE.put(980, 76);
        TWC_EXT_TO_MOBILE.put(990, 76);
        TWC_EXT_TO_MOBILE.put(991, 76);
        TWC_EXT_TO_MOBILE.put(992, 76);

        TWC_EXT_TO_MOBILE.put(1000, 89);
        TWC_EXT_TO_MOBILE.put(1001, 89);
        TWC_EXT_TO_MOBILE.put(1002, 89);
        TWC_EXT_TO_MOBILE.put(1010, 89);
        TWC_EXT_TO_MOBILE.put(1011, 89);
        TWC_EXT_TO_MOBILE.put(1012, 89);
        TWC_EXT_TO_MOBILE.put(1040, 89);
        TWC_EXT_TO_MOBILE.put(1050, 89);
        TWC_EXT_TO_MOBILE.put(1051, 89);
        TWC_EXT_TO_MOBILE.put(1060, 89);
        TWC_EXT_TO_MOBILE.put(1070, 89);
        TWC_EXT_TO_MOBILE.put(1071, 89);
        TWC_EXT_TO_MOBILE.put(1072, 89);
        TWC_EXT_TO_MOBILE.put(1080, 89);
        TWC_EXT_TO_MOBILE.put(1081, 89);
        TWC_EXT_TO_MOBILE.put(1082, 89);
        TWC_EXT_TO_MOBILE.put(1090, 89);
        TWC_EXT_TO_MOBILE.put(1091, 89);
        TWC_EXT_TO_MOBILE.put(1092, 89);
        TWC_EXT_TO_MOBILE.put(1100, 87);
        TWC_EXT_TO_MOBILE.put(1101, 87);
        TWC_EXT_TO_MOBILE.put(1102, 82);
        TWC_EXT_TO_MOBILE.put(1110, 87);
        TWC_EXT_TO_MOBILE.put(1140, 87);
        TWC_EXT_TO_MOBILE.put(1170, 87);
        TWC_EXT_TO_MOBILE.put(1171, 87);
        TWC_EXT_TO_MOBILE.put(1172, 82);
        TWC_EXT_TO_MOBILE.put(1180, 87);
        TWC_EXT_TO_MOBILE.put(1181, 87);
        TWC_EXT_TO_MOBILE.put(1182, 82);
        TWC_EXT_TO_MOBILE.put(1190, 87);
        TWC_EXT_TO_MOBILE.put(1191, 87);
        TWC_EXT_TO_MOBILE.put(1192, 82);
        TWC_EXT_TO_MOBILE.put(1200, 82);
        TWC_EXT_TO_MOBILE.put(1201, 87);
        TWC_EXT_TO_MOBILE.put(1202, 82);
        TWC_EXT_TO_MOBILE.put(1210, 89);
        TWC_EXT_TO_MOBILE.put(1210, 82);
        TWC_EXT_TO_MOBILE.put(1211, 89);
        TWC_EXT_TO_MOBILE.put(1211, 87);
        TWC_EXT_TO_MOBILE.put(1212, 89);
        TWC_EXT_TO_MOBILE.put(1215, 89);
        TWC_EXT_TO_MOBILE.put(1216, 89);
        TWC_EXT_TO_MOBILE.put(1217, 89);
        TWC_EXT_TO_MOBILE.put(1220, 89);
        TWC_EXT_TO_MOBILE.put(1221, 89);
        TWC_EXT_TO_MOBILE.put(1222, 89);
        TWC_EXT_TO_MOBILE.put(1225, 89);
        TWC_EXT_TO_MOBILE.put(1226, 89);
        TWC_EXT_TO_MOBILE.put(1227, 89);
        TWC_EXT_TO_MOBILE.put(1230, 89);
        TWC_EXT_TO_MOBILE.put(1231, 89);
        TWC_EXT_TO_MOBILE.put(1232, 89);
        TWC_EXT_TO_MOBILE.put(1235, 89);
        TWC_EXT_TO_MOBILE.put(1236, 89);
        TWC_EXT_TO_MOBILE.put(1237, 89);
        TWC_EXT_TO_MOBILE.put(1240, 89);
        TWC_EXT_TO_MOBILE.put(1240, 82);
        TWC_EXT_TO_MOBILE.put(1241, 89);
        TWC_EXT_TO_MOBILE.put(1242, 89);
        TWC_EXT_TO_MOBILE.put(1245, 89);
        TWC_EXT_TO_MOBILE.put(1246, 89);
        TWC_EXT_TO_MOBILE.put(1247, 89);
        TWC_EXT_TO_MOBILE.put(1251, 87);
        TWC_EXT_TO_MOBILE.put(1270, 82);
        TWC_EXT_TO_MOBILE.put(1271, 87);
        TWC_EXT_TO_MOBILE.put(1272, 82);
        TWC_EXT_TO_MOBILE.put(1280, 82);
        TWC_EXT_TO_MOBILE.put(1281, 87);
        TWC_EXT_TO_MOBILE.put(1282, 82);
        TWC_EXT_TO_MOBILE.put(1290, 82);
        TWC_EXT_TO_MOBILE.put(1291, 87);
        TWC_EXT_TO_MOBILE.put(1292, 82);

        TWC_EXT_TO_MOBILE.put(1300, 77);
        TWC_EXT_TO_MOBILE.put(1310, 77);
        TWC_EXT_TO_MOBILE.put(1311, 77);
        TWC_EXT_TO_MOBILE.put(1312, 74);
        TWC_EXT_TO_MOBILE.put(1370, 77);
        TWC_EXT_TO_MOBILE.put(1371, 77);
        TWC_EXT_TO_MOBILE.put(1372, 74);
        TWC_EXT_TO_MOBILE.put(1380, 77);
        TWC_EXT_TO_MOBILE.put(1381, 77);
        TWC_EXT_TO_MOBILE.put(1382, 74);
        TWC_EXT_TO_MOBILE.put(1390, 77);
        TWC_EXT_TO_MOBILE.put(1391, 77);
        TWC_EXT_TO_MOBILE.put(1392, 74);
        TWC_EXT_TO_MOBILE.put(1400, 74);
        TWC_EXT_TO_MOBILE.put(1401, 77);
        TWC_EXT_TO_MOBILE.put(1402, 83);
        TWC_EXT_TO_MOBILE.put(1410, 74);
        TWC_EXT_TO_MOBILE.put(1470, 74);
        TWC_EXT_TO_MOBILE.put(1471, 77);
        TWC_EXT_TO_MOBILE.put(1472, 83);
        TWC_EXT_TO_MOBILE.put(1480, 74);
        TWC_EXT_TO_MOBILE.put(1481, 77);
        TWC_EXT_TO_MOBILE.put(1482, 83);
        TWC_EXT_TO_MOBILE.put(1490, 74);
        TWC_EXT_TO_MOBILE.put(1491, 77);
        TWC_EXT_TO_MOBILE.put(1492, 83);

        TWC_EXT_TO_MOBILE.put(1500, 81);
        TWC_EXT_TO_MOBILE.put(1501, 81);
        TWC_EXT_TO_MOBILE.put(1509, 81);
        TWC_EXT_TO_MOBILE.put(1570, 81);
        TWC_EXT_TO_MOBILE.put(1571, 81);
        TWC_EXT_TO_MOBILE.put(1579, 81);
        TWC_EXT_TO_MOBILE.put(1580, 81);
        TWC_EXT_TO_MOBILE.put(1581, 81);
        TWC_EXT_TO_MOBILE.put(1589, 81);
        TWC_EXT_TO_MOBILE.put(1590, 81);
        TWC_EXT_TO_MOBILE.put(1591, 81);
        TWC_EXT_TO_MOBILE.put(1599, 81);
        TWC_EXT_TO_MOBILE.put(1600, 83);
        TWC_EXT_TO_MOBILE.put(1601, 74);
        TWC_EXT_TO_MOBILE.put(1602, 83);
        TWC_EXT_TO_MOBILE.put(1610, 83);
        TWC_EXT_TO_MOBILE.put(1611, 74);
        TWC_EXT_TO_MOBILE.put(1630, 83);
        TWC_EXT_TO_MOBILE.put(1631, 74);
        TWC_EXT_TO_MOBILE.put(1632, 83);
        TWC_EXT_TO_MOBILE.put(1640, 83);
        TWC_EXT_TO_MOBILE.put(1641, 74);
        TWC_EXT_TO_MOBILE.put(1642, 83);
        TWC_EXT_TO_MOBILE.put(1650, 83);
        TWC_EXT_TO_MOBILE.put(1651, 74);
        TWC_EXT_TO_MOBILE.put(1652, 83);
        TWC_EXT_TO_MOBILE.put(1660, 83);
        TWC_EXT_TO_MOBILE.put(1661, 74);
        TWC_EXT_TO_MOBILE.put(1662, 83);
        TWC_EXT_TO_MOBILE.put(1670, 83);
        TWC_EXT_TO_MOBILE.put(1671, 74);
        TWC_EXT_TO_MOBILE.put(1672, 83);
        TWC_EXT_TO_MOBILE.put(1680, 83);
        TWC_EXT_TO_MOBILE.put(1681, 74);
        TWC_EXT_TO_MOBILE.put(1682, 83);
        TWC_EXT_TO_MOBILE.put(1690, 83);
        TWC_EXT_TO_MOBILE.put(1691, 74);
        TWC_EXT_TO_MOBILE.put(1692, 83);

        TWC_EXT_TO_MOBILE.put(1700, 84);
        TWC_EXT_TO_MOBILE.put(1701, 88);
        TWC_EXT_TO_MOBILE.put(1730, 84);
        TWC_EXT_TO_MOBILE.put(1731, 84);
        TWC_EXT_TO_MOBILE.put(1740, 84);
        TWC_EXT_TO_MOBILE.put(1741, 84);
        TWC_EXT_TO_MOBILE.put(1750, 84);
        TWC_EXT_TO_MOBILE.put(1751, 84);
        TWC_EXT_TO_MOBILE.put(1760, 84);
        TWC_EXT_TO_MOBILE.put(1761, 84);
        TWC_EXT_TO_MOBILE.put(1770, 84);
        TWC_EXT_TO_MOBILE.put(1771, 88);
        TWC_EXT_TO_MOBILE.put(1780, 84);
        TWC_EXT_TO_MOBILE.put(1781, 88);
        TWC_EXT_TO_MOBILE.put(1790, 84);
        TWC_EXT_TO_MOBILE.put(1791, 88);
        TWC_EXT_TO_MOBILE.put(1800, 88);
        TWC_EXT_TO_MOBILE.put(1801, 88);
        TWC_EXT_TO_MOBILE.put(1802, 88);
        TWC_EXT_TO_MOBILE.put(1810, 88);
        TWC_EXT_TO_MOBILE.put(1811, 88);
        TWC_EXT_TO_MOBILE.put(1816, 88);
        TWC_EXT_TO_MOBILE.put(1821, 88);
        TWC_EXT_TO_MOBILE.put(1826, 88);
        TWC_EXT_TO_MOBILE.put(1830, 88);
        TWC_EXT_TO_MOBILE.put(1831, 88);
        TWC_EXT_TO_MOBILE.put(1832, 88);
        TWC_EXT_TO_MOBILE.put(1840, 88);
        TWC_EXT_TO_MOBILE.put(1841, 88);
        TWC_EXT_TO_MOBILE.put(1842, 88);
        TWC_EXT_TO_MOBILE.put(1850, 88);
        TWC_EXT_TO_MOBILE.put(1851, 88);
        TWC_EXT_TO_MOBILE.put(1852, 88);
        TWC_EXT_TO_MOBILE.put(1860, 88);
        TWC_EXT_TO_MOBILE.put(1861, 88);
        TWC_EXT_TO_MOBILE.put(1870, 88);
        TWC_EXT_TO_MOBILE.put(1880, 88);
        TWC_EXT_TO_MOBILE.put(1881, 88);
        TWC_EXT_TO_MOBILE.put(1882, 88);
        TWC_EXT_TO_MOBILE.put(1885, 88);
        TWC_EXT_TO_MOBILE.put(1886, 88);
        TWC_EXT_TO_MOBILE.put(1887, 88);
        TWC_EXT_TO_MOBILE.put(1890, 88);
        TWC_EXT_TO_MOBILE.put(1891, 88);
        TWC_EXT_TO_MOBILE.put(1892, 88);
        TWC_EXT_TO_MOBILE.put(1895, 88);
        TWC_EXT_TO_MOBILE.put(1896, 88);
        TWC_EXT_TO_MOBILE.put(1897, 88);
        TWC_EXT_TO_MOBILE.put(1900, 70);
        TWC_EXT_TO_MOBILE.put(1901, 70);
        TWC_EXT_TO_MOBILE.put(1902, 78);
        TWC_EXT_TO_MOBILE.put(1910, 70);
        TWC_EXT_TO_MOBILE.put(1911, 70);
        TWC_EXT_TO_MOBILE.put(1912, 78);
        TWC_EXT_TO_MOBILE.put(1919, 78);
        TWC_EXT_TO_MOBILE.put(1920, 70);
        TWC_EXT_TO_MOBILE.put(1922, 70);
        TWC_EXT_TO_MOBILE.put(1929, 70);
        TWC_EXT_TO_MOBILE.put(1930, 70);
        TWC_EXT_TO_MOBILE.put(1931, 70);
        TWC_EXT_TO_MOBILE.put(1932, 70);
        TWC_EXT_TO_MOBILE.put(1939, 70);
        TWC_EXT_TO_MOBILE.put(1960, 78);
        TWC_EXT_TO_MOBILE.put(1961, 78);
        TWC_EXT_TO_MOBILE.put(1962, 78);
        TWC_EXT_TO_MOBILE.put(1969, 78);
        TWC_EXT_TO_MOBILE.put(1970, 78);
        TWC_EXT_TO_MOBILE.put(1972, 78);
        TWC_EXT_TO_MOBILE.put(1979, 70);
        TWC_EXT_TO_MOBILE.put(1980, 78);
        TWC_EXT_TO_MOBILE.put(1981, 78);
        TWC_EXT_TO_MOBILE.put(1982, 78);
        TWC_EXT_TO_MOBILE.put(1989, 78);
        TWC_EXT_TO_MOBILE.put(1990, 78);
        TWC_EXT_TO_MOBILE.put(1991, 78);
        TWC_EXT_TO_MOBILE.put(1992, 78);

        TWC_EXT_TO_MOBILE.put(2000, 70);
        TWC_EXT_TO_MOBILE.put(2001, 70);
        TWC_EXT_TO_MOBILE.put(2002, 70);
        TWC_EXT_TO_MOBILE.put(2010, 70);
        TWC_EXT_TO_MOBILE.put(2021, 70);
        TWC_EXT_TO_MOBILE.put(2022, 70);
        TWC_EXT_TO_MOBILE.put(2081, 70);
        TWC_EXT_TO_MOBILE.put(2082, 70);
        TWC_EXT_TO_MOBILE.put(2090, 70);
        TWC_EXT_TO_MOBILE.put(2091, 70);
        TWC_EXT_TO_MOBILE.put(2092, 70);
        TWC_EXT_TO_MOBILE.put(2100, 75);
        TWC_EXT_TO_MOBILE.put(2190, 78);
        TWC_EXT_TO_MOBILE.put(2200, 75);
        TWC_EXT_TO_MOBILE.put(2290, 78);
        TWC_EXT_TO_MOBILE.put(2410, 78);
        TWC_EXT_TO_MOBILE.put(2420, 78);
        TWC_EXT_TO_MOBILE.put(2429, 78);
        TWC_EXT_TO_MOBILE.put(2430, 78);
        TWC_EXT_TO_MOBILE.put(2450, 78);
        TWC_EXT_TO_MOBILE.put(2460, 78);
        TWC_EXT_TO_MOBILE.put(2470, 78);
        TWC_EXT_TO_MOBILE.put(2480, 78);
        TWC_EXT_TO_MOBILE.put(2489, 78);
        TWC_EXT_TO_MOBILE.put(2490, 78);
        TWC_EXT_TO_MOBILE.put(2510, 88);
        TWC_EXT_TO_MOBILE.put(2570, 81);
        TWC_EXT_TO_MOBILE.put(2580, 88);
        TWC_EXT_TO_MOBILE.put(2590, 81);
        TWC_EXT_TO_MOBILE.put(2600, 67);
        TWC_EXT_TO_MOBILE.put(2610, 78);
        TWC_EXT_TO_MOBILE.put(2680, 67);
        TWC_EXT_TO_MOBILE.put(2681, 67);
        TWC_EXT_TO_MOBILE.put(2685, 67);
        TWC_EXT_TO_MOBILE.put(2686, 67);
        TWC_EXT_TO_MOBILE.put(2690, 67);
        TWC_EXT_TO_MOBILE.put(2700, 69);
        TWC_EXT_TO_MOBILE.put(2710, 78);
        // Mapped values are not limited to two digits; 103 here and 111, 116 and similar values
        // further down are stored and returned the same way.
        TWC_EXT_TO_MOBILE.put(2780, 103);
        TWC_EXT_TO_MOBILE.put(2781, 103);
        TWC_EXT_TO_MOBILE.put(2785, 103);
        TWC_EXT_TO_MOBILE.put(2786, 103);
        TWC_EXT_TO_MOBILE.put(2790, 103);
        TWC_EXT_TO_MOBILE.put(2800, 69);
        TWC_EXT_TO_MOBILE.put(2810, 78);
        TWC_EXT_TO_MOBILE.put(2880, 69);
        TWC_EXT_TO_MOBILE.put(2881, 69);
        TWC_EXT_TO_MOBILE.put(2885, 69);
        TWC_EXT_TO_MOBILE.put(2886, 69);
        TWC_EXT_TO_MOBILE.put(2890, 69);
        TWC_EXT_TO_MOBILE.put(2900, 98);
        TWC_EXT_TO_MOBILE.put(2910, 78);
        TWC_EXT_TO_MOBILE.put(2980, 98);
        TWC_EXT_TO_MOBILE.put(2981, 98);
        TWC_EXT_TO_MOBILE.put(2985, 98);
        TWC_EXT_TO_MOBILE.put(2986, 98);
        TWC_EXT_TO_MOBILE.put(2990, 98);
        TWC_EXT_TO_MOBILE.put(3000, 66);
        TWC_EXT_TO_MOBILE.put(3010, 78);
        TWC_EXT_TO_MOBILE.put(3080, 66);
        TWC_EXT_TO_MOBILE.put(3081, 66);
        TWC_EXT_TO_MOBILE.put(3085, 66);
        TWC_EXT_TO_MOBILE.put(3086, 66);
        TWC_EXT_TO_MOBILE.put(3090, 66);
        TWC_EXT_TO_MOBILE.put(3100, 97);
        TWC_EXT_TO_MOBILE.put(3110, 78);
        TWC_EXT_TO_MOBILE.put(3180, 97);
        TWC_EXT_TO_MOBILE.put(3181, 97);
        TWC_EXT_TO_MOBILE.put(3185, 97);
        TWC_EXT_TO_MOBILE.put(3186, 97);
        TWC_EXT_TO_MOBILE.put(3190, 97);
        TWC_EXT_TO_MOBILE.put(3200, 85);
        TWC_EXT_TO_MOBILE.put(3210, 78);
        TWC_EXT_TO_MOBILE.put(3280, 65);
        TWC_EXT_TO_MOBILE.put(3281, 65);
        TWC_EXT_TO_MOBILE.put(3285, 65);
        TWC_EXT_TO_MOBILE.put(3286, 65);
        TWC_EXT_TO_MOBILE.put(3290, 78);
        TWC_EXT_TO_MOBILE.put(3300, 98);
        TWC_EXT_TO_MOBILE.put(3310, 78);
        TWC_EXT_TO_MOBILE.put(3380, 98);
        TWC_EXT_TO_MOBILE.put(3381, 98);
        TWC_EXT_TO_MOBILE.put(3385, 98);
        TWC_EXT_TO_MOBILE.put(3386, 98);
        TWC_EXT_TO_MOBILE.put(3390, 98);
        TWC_EXT_TO_MOBILE.put(3400, 65);
        TWC_EXT_TO_MOBILE.put(3410, 78);
        TWC_EXT_TO_MOBILE.put(3480, 65);
        TWC_EXT_TO_MOBILE.put(3481, 65);
        TWC_EXT_TO_MOBILE.put(3485, 65);
        TWC_EXT_TO_MOBILE.put(3486, 65);
        TWC_EXT_TO_MOBILE.put(3490, 65);
        TWC_EXT_TO_MOBILE.put(3540, 95);
        TWC_EXT_TO_MOBILE.put(3549, 95);
        TWC_EXT_TO_MOBILE.put(3570, 95);
        TWC_EXT_TO_MOBILE.put(3579, 95);
        TWC_EXT_TO_MOBILE.put(3580, 95);
        TWC_EXT_TO_MOBILE.put(3589, 95);
        TWC_EXT_TO_MOBILE.put(3590, 95);
        TWC_EXT_TO_MOBILE.put(3599, 95);
        TWC_EXT_TO_MOBILE.put(3700, 95);
        TWC_EXT_TO_MOBILE.put(3709, 116);
        TWC_EXT_TO_MOBILE.put(3710, 95);
        TWC_EXT_TO_MOBILE.put(3719, 116);
        TWC_EXT_TO_MOBILE.put(3800, 96);
        TWC_EXT_TO_MOBILE.put(3809, 116);
        TWC_EXT_TO_MOBILE.put(3810, 96);
        TWC_EXT_TO_MOBILE.put(3819, 116);
        TWC_EXT_TO_MOBILE.put(3840, 96);
        TWC_EXT_TO_MOBILE.put(3849, 96);
        TWC_EXT_TO_MOBILE.put(3870, 96);
        TWC_EXT_TO_MOBILE.put(3879, 96);
        TWC_EXT_TO_MOBILE.put(3880, 96);
        TWC_EXT_TO_MOBILE.put(3889, 96);
        TWC_EXT_TO_MOBILE.put(3890, 96);
        TWC_EXT_TO_MOBILE.put(3899, 96);
        TWC_EXT_TO_MOBILE.put(3900, 87);
        TWC_EXT_TO_MOBILE.put(3909, 106);
        TWC_EXT_TO_MOBILE.put(3910, 87);
        TWC_EXT_TO_MOBILE.put(3919, 106);
        TWC_EXT_TO_MOBILE.put(4000, 82);
        TWC_EXT_TO_MOBILE.put(4010, 82);
        TWC_EXT_TO_MOBILE.put(4100, 74);
        TWC_EXT_TO_MOBILE.put(4109, 114);
        TWC_EXT_TO_MOBILE.put(4110, 74);
        TWC_EXT_TO_MOBILE.put(4119, 114);
        TWC_EXT_TO_MOBILE.put(4200, 83);
        TWC_EXT_TO_MOBILE.put(4210, 83);
        TWC_EXT_TO_MOBILE.put(4300, 80);
        // 4400 maps to 86, the same string getIconCode returns for an unknown key, so this entry
        // gives the fallback result through the table.
        TWC_EXT_TO_MOBILE.put(4400, 86);
        TWC_EXT_TO_MOBILE.put(4470, 67);
        TWC_EXT_TO_MOBILE.put(4480, 67);
        TWC_EXT_TO_MOBILE.put(4490, 67);
        TWC_EXT_TO_MOBILE.put(4500, 67);
        TWC_EXT_TO_MOBILE.put(4510, 78);
        TWC_EXT_TO_MOBILE.put(4600, 87);
        TWC_EXT_TO_MOBILE.put(4610, 87);
        TWC_EXT_TO_MOBILE.put(4700, 74);
        TWC_EXT_TO_MOBILE.put(4710, 74);
        TWC_EXT_TO_MOBILE.put(4800, 77);
        TWC_EXT_TO_MOBILE.put(4809, 108);
        TWC_EXT_TO_MOBILE.put(4810, 77);
        TWC_EXT_TO_MOBILE.put(4819, 108);
        TWC_EXT_TO_MOBILE.put(4900, 79);
        TWC_EXT_TO_MOBILE.put(4910, 79);
        TWC_EXT_TO_MOBILE.put(5000, 83);
        TWC_EXT_TO_MOBILE.put(5100, 89);
        TWC_EXT_TO_MOBILE.put(5101, 89);
        TWC_EXT_TO_MOBILE.put(5110, 89);
        TWC_EXT_TO_MOBILE.put(5111, 89);
        TWC_EXT_TO_MOBILE.put(5200, 79);
        TWC_EXT_TO_MOBILE.put(5210, 79);
        TWC_EXT_TO_MOBILE.put(5300, 89);
        TWC_EXT_TO_MOBILE.put(5301, 89);
        TWC_EXT_TO_MOBILE.put(5302, 89);
        TWC_EXT_TO_MOBILE.put(5310, 89);
        TWC_EXT_TO_MOBILE.put(5311, 89);
        TWC_EXT_TO_MOBILE.put(5312, 89);
        TWC_EXT_TO_MOBILE.put(5351, 89);
        TWC_EXT_TO_MOBILE.put(5400, 83);
        TWC_EXT_TO_MOBILE.put(5409, 109);
        TWC_EXT_TO_MOBILE.put(5500, 87);
        TWC_EXT_TO_MOBILE.put(5509, 106);
        TWC_EXT_TO_MOBILE.put(5600, 83);
        TWC_EXT_TO_MOBILE.put(5610, 83);
        TWC_EXT_TO_MOBILE.put(5700, 96);
        TWC_EXT_TO_MOBILE.put(5709, 116);
        TWC_EXT_TO_MOBILE.put(5710, 96);
        TWC_EXT_TO_MOBILE.put(5719, 116);

        // From here most keys come in close pairs or quadruples, such as 6000 and 6003, that map
        // to different codes. A lookup must hit the exact key; nothing rounds a code to its group.
        TWC_EXT_TO_MOBILE.put(6000, 111);
        TWC_EXT_TO_MOBILE.put(6003, 76);
        TWC_EXT_TO_MOBILE.put(6010, 111);
        TWC_EXT_TO_MOBILE.put(6013, 76);
        TWC_EXT_TO_MOBILE.put(6100, 106);
        TWC_EXT_TO_MOBILE.put(6103, 87);
        TWC_EXT_TO_MOBILE.put(6110, 106);
        TWC_EXT_TO_MOBILE.put(6113, 87);
        TWC_EXT_TO_MOBILE.put(6140, 106);
        TWC_EXT_TO_MOBILE.put(6143, 87);
        TWC_EXT_TO_MOBILE.put(6170, 106);
        TWC_EXT_TO_MOBILE.put(6173, 87);
        TWC_EXT_TO_MOBILE.put(6200, 116);
        TWC_EXT_TO_MOBILE.put(6203, 96);
        TWC_EXT_TO_MOBILE.put(6210, 116);
        TWC_EXT_TO_MOBILE.put(6213, 96);
        TWC_EXT_TO_MOBILE.put(6300, 100);
        TWC_EXT_TO_MOBILE.put(6301, 105);
        TWC_EXT_TO_MOBILE.put(6303, 82);
        TWC_EXT_TO_MOBILE.put(6304, 87);
        TWC_EXT_TO_MOBILE.put(6310, 100);
        TWC_EXT_TO_MOBILE.put(6311, 105);
        TWC_EXT_TO_MOBILE.put(6313, 82);
        TWC_EXT_TO_MOBILE.put(6314, 87);
        TWC_EXT_TO_MOBILE.put(6400, 111);
        TWC_EXT_TO_MOBILE.put(6401, 111);
        TWC_EXT_TO_MOBILE.put(6403, 79);
        TWC_EXT_TO_MOBILE.put(6404, 79);
        TWC_EXT_TO_MOBILE.put(6410, 111);
        TWC_EXT_TO_MOBILE.put(6411, 111);
        TWC_EXT_TO_MOBILE.put(6413, 79);
        TWC_EXT_TO_MOBILE.put(6414, 79);
        TWC_EXT_TO_MOBILE.put(6500, 111);
        TWC_EXT_TO_MOBILE.put(6501, 111);
        TWC_EXT_TO_MOBILE.put(6503, 89);
        TWC_EXT_TO_MOBILE.put(6504, 89);
        TWC_EXT_TO_MOBILE.put(6510, 111);
        TWC_EXT_TO_MOBILE.put(6511, 111);
        TWC_EXT_TO_MOBILE.put(6513, 89);
        TWC_EXT_TO_MOBILE.put(6514, 89);
        TWC_EXT_TO_MOBILE.put(6600, 111);
        TWC_EXT_TO_MOBILE.put(6603, 89);
        TWC_EXT_TO_MOBILE.put(6610, 111);
        TWC_EXT_TO_MOBILE.put(6613, 89);
        TWC_EXT_TO_MOBILE.put(6700, 111);
        TWC_EXT_TO_MOBILE.put(6701, 111);
        TWC_EXT_TO_MOBILE.put(6703, 79);
        TWC_EXT_TO_MOBILE.put(6704, 79);
        TWC_EXT_TO_MOBILE.put(6710, 111);
        TWC_EXT_TO_MOBILE.put(6711, 111);
        TWC_EXT_TO_MOBILE.put(6713, 79);
        TWC_EXT_TO_MOBILE.put(6714, 79);
        TWC_EXT_TO_MOBILE.put(6800, 114);
        TWC_EXT_TO_MOBILE.put(6803, 74);
        TWC_EXT_TO_MOBILE.put(6810, 114);
        TWC_EXT_TO_MOBILE.put(6813, 74);
        TWC_EXT_TO_MOBILE.put(6900, 109);
        TWC_EXT_TO_MOBILE.put(6901, 114);
        TWC_EXT_TO_MOBILE.put(6903, 83);
        TWC_EXT_TO_MOBILE.put(6904, 74);
        TWC_EXT_TO_MOBILE.put(6910, 109);
        TWC_EXT_TO_MOBILE.put(6911, 114);
        TWC_EXT_TO_MOBILE.put(6913, 83);
        TWC_EXT_TO_MOBILE.put(6914, 74);
        TWC_EXT_TO_MOBILE.put(7000, 111);
        TWC_EXT_TO_MOBILE.put(7003, 76);
        TWC_EXT_TO_MOBILE.put(7010, 111);
        TWC_EXT_TO_MOBILE.put(7013, 76);
        TWC_EXT_TO_MOBILE.put(7100, 106);
        TWC_EXT_TO_MOBILE.put(7103, 87);
        TWC_EXT_TO_MOBILE.put(7110, 106);
        TWC_EXT_TO_MOBILE.put(7113, 87);
        TWC_EXT_TO_MOBILE.put(7140, 106);
        TWC_EXT_TO_MOBILE.put(7143, 87);
        TWC_EXT_TO_MOBILE.put(7170, 106);
        TWC_EXT_TO_MOBILE.put(7173, 87);
        TWC_EXT_TO_MOBILE.put(7200, 116);
        TWC_EXT_TO_MOBILE.put(7203, 96);
        TWC_EXT_TO_MOBILE.put(7210, 116);
        TWC_EXT_TO_MOBILE.put(7213, 96);
        TWC_EXT_TO_MOBILE.put(7300, 100);
        TWC_EXT_TO_MOBILE.put(7301, 105);
        TWC_EXT_TO_MOBILE.put(7303, 82);
        TWC_EXT_TO_MOBILE.put(7304, 87);
        TWC_EXT_TO_MOBILE.put(7310, 100);
        TWC_EXT_TO_MOBILE.put(7311, 105);
        TWC_EXT_TO_MOBILE.put(7313, 82);
        TWC_EXT_TO_MOBILE.put(7314, 87);
        TWC_EXT_TO_MOBILE.put(7400, 111);
        TWC_EXT_TO_MOBILE.put(7401, 111);
        TWC_EXT_TO_MOBILE.put(7403, 79);
        TWC_EXT_TO_MOBILE.put(7404, 79);
        TWC_EXT_TO_MOBILE.put(7410, 111);
        TWC_EXT_TO_MOBILE.put(7411, 111);
        TWC_EXT_TO_MOBILE.put(7413, 79);
        TWC_EXT_TO_MOBILE.put(7414, 79);
        TWC_EXT_TO_MOBILE.put(7500, 111);
        TWC_EXT_TO_MOBILE.put(7501, 111);
        TWC_EXT_TO_MOBILE.put(7503, 89);
        TWC_EXT_TO_MOBILE.put(7504, 89);
        TWC_EXT_TO_MOBILE.put(7510, 111);
        TWC_EXT_TO_MOBILE.put(7511, 111);
        TWC_EXT_TO_MOBILE.put(7513, 89);
        TWC_EXT_TO_MOBILE.put(7514, 89);
        TWC_EXT_TO_MOBILE.put(7600, 111);
        TWC_EXT_TO_MOBILE.put(7603, 89);
        TWC_EXT_TO_MOBILE.put(7610, 111);
        TWC_EXT_TO_MOBILE.put(7613, 89);
        TWC_EXT_TO_MOBILE.put(7700, 111);
        TWC_EXT_TO_MOBILE.put(7701, 111);
        TWC_EXT_TO_MOBILE.put(7703, 79);
        TWC_EXT_TO_MOBILE.put(7704, 79);
        TWC_EXT_TO_MOBILE.put(7710, 111);
        TWC_EXT_TO_MOBILE.put(7711, 111);
        TWC_EXT_TO_MOBILE.put(7713, 79);
        TWC_EXT_TO_MOBILE.put(7714, 79);
        TWC_EXT_TO_MOBILE.put(7800, 114);
        TWC_EXT_TO_MOBILE.put(7803, 74);
        TWC_EXT_TO_MOBILE.put(7810, 114);
        TWC_EXT_TO_MOBILE.put(7813, 74);
        TWC_EXT_TO_MOBILE.put(7900, 109);
        TWC_EXT_TO_MOBILE.put(7901, 114);
        TWC_EXT_TO_MOBILE.put(7903, 83);
        TWC_EXT_TO_MOBILE.put(7904, 74);
        TWC_EXT_TO_MOBILE.put(7910, 109);
        TWC_EXT_TO_MOBILE.put(7911, 114);
        TWC_EXT_TO_MOBILE.put(7913, 83);
        TWC_EXT_TO_MOBILE.put(7914, 74);
        TWC_EXT_TO_MOBILE.put(8000, 79);
        TWC_EXT_TO_MOBILE.put(8010, 79);
        TWC_EXT_TO_MOBILE.put(8100, 89);
        TWC_EXT_TO_MOBILE.put(8110, 89);
        TWC_EXT_TO_MOBILE.put(8200, 79);
        TWC_EXT_TO_MOBILE.put(8210, 79);
        TWC_EXT_TO_MOBILE.put(8300, 79);
        TWC_EXT_TO_MOBILE.put(8310, 79);
        TWC_EXT_TO_MOBILE.put(8400, 79);
        TWC_EXT_TO_MOBILE.put(8410, 79);
        TWC_EXT_TO_MOBILE.put(8500, 89);
        TWC_EXT_TO_MOBILE.put(8510, 89);
        TWC_EXT_TO_MOBILE.put(8600, 79);
        TWC_EXT_TO_MOBILE.put(8610, 79);
        TWC_EXT_TO_MOBILE.put(8700, 79);
        TWC_EXT_TO_MOBILE.put(8710, 79);
        TWC_EXT_TO_MOBILE.put(8800, 79);
        TWC_EXT_TO_MOBILE.put(8810, 79);
        TWC_EXT_TO_MOBILE.put(8900, 79);
        TWC_EXT_TO_MOBILE.put(8910, 79);
        TWC_EXT_TO_MOBILE.put(9000, 98);
        TWC_EXT_TO_MOBILE.put(9003, 66);
        TWC_EXT_TO_MOBILE.put(9010, 98);
        TWC_EXT_TO_MOBILE.put(9013, 66);
        TWC_EXT_TO_MOBILE.put(9100, 104);
        TWC_EXT_TO_MOBILE.put(9103, 70);
        TWC_EXT_TO_MOBILE.put(9110, 104);
        TWC_EXT_TO_MOBILE.put(9113, 70);
        TWC_EXT_TO_MOBILE.put(9200, 104);
        TWC_EXT_TO_MOBILE.put(9203, 70);
        TWC_EXT_TO_MOBILE.put(9210, 104);
        TWC_EXT_TO_MOBILE.put(9213, 70);
        TWC_EXT_TO_MOBILE.put(9300, 104);
        TWC_EXT_TO_MOBILE.put(9303, 70);
        TWC_EXT_TO_MOBILE.put(9310, 104);
        TWC_EXT_TO_MOBILE.put(9313, 70);
        TWC_EXT_TO_MOBILE.put(9500, 79);
        TWC_EXT_TO_MOBILE.put(9510, 79);
    }

    /**
     * Picks the longest phrase whose words all fit into {@code maxLength},
     * falling back to shorter phrases.
     * 
     * @param currentCond {@link JSONObject} current conditions forecast or similar objects
     * @param maxLength maximum word length allowed in the returned string
     * @param fields1 shortest phrase field
     * @param fields2 medium phrase field
     * @param fields3 longest phrase field, tried first
     * @param defVal not used
     * @return the chosen phrase, or an empty string if none is present
     */
    private static String getBestString(final JSONObject currentCond, final int maxLength, final String fields1, final String fields2, final String fields3,
            final String defVal) {
        // Try the longest phrase first
        String result = JsonUtils.getString(currentCond, fields3, "");
        // If it is missing or has a too long word, fall back to the shorter ones
        if (result.length() == 0 || StringsHelper.getMaxWordLength(result) > maxLength) {
            // The medium field is checked against the same limit. With a limit of 11, a longest
            // phrase containing a 13-character word is rejected above, and a medium phrase whose
            // longest word has 6 characters is accepted here.
            final String resultPhrase22 = JsonUtils.getString(currentCond, fields2, "");
            if (resultPhrase22.length() == 0 || StringsHelper.getMaxWordLength(resultPhrase22) > maxLength) {
                // The shortest field is taken whenever it is non-empty, without checking its word
                // length, so it acts as the last resort rather than a checked candidate.
                final String resultPhrase12 = JsonUtils.getString(currentCond, fields1, "");
                if (resultPhrase12.length() != 0) {
                    result = resultPhrase12;
                } else if (resultPhrase22.length() != 0) {
                    result = resultPhrase22;
                }
            } else {
                result = resultPhrase22;
            }
        }
        // When all three fields are empty, the result is the empty string read for the longest
        // field. When only the longest field is present, it is returned even if one of its words
        // exceeds the limit.
        return result;
    }

    /**
     * The trailing Z reads a numeric offset after the seconds, such as -0500. The parsed instant
     * therefore comes from the text itself and not from the device time zone.
     */
    private static final DateFormat RPC822_TZ_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * This pattern has no zone field, so the zone set in the static block below decides which
     * instant the wall-clock text stands for.
     */
    private static final DateFormat ISO8601_NO_TZ_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static {
        // With GMT set, a string holding only date and time fields, such as ...T12:00:00, is read
        // as 12:00 GMT rather than as device-local time.
        ISO8601_NO_TZ_DATE_FORMAT.setTimeZone(WSIAppConstants.GMT);
    }

    /**
     * Returns whatever JsonUtils.getDate yields with the offset-aware format. ParseNowcast and
     * ParseCurrent use it for their local timestamp fields.
     */
    private static Date getDate(JSONObject src, String key) {
        return JsonUtils.getDate(src, key, RPC822_TZ_DATE_FORMAT);
    }

    /**
     * Same lookup with the GMT-based format, for timestamps that carry no offset.
     */
    private static Date getDateNoTZ(JSONObject src, String key) {
        return JsonUtils.getDate(src, key, ISO8601_NO_TZ_DATE_FORMAT);
    }

    /**
     * Derives a whole-hour UTC offset from the tail of a timestamp string and stores it on w. When
     * no five-character remainder is left, or parsing fails, w is left untouched, and an absent
     * key reads as an empty string with the same result.
     */
    private static void getTimeZone(JSONObject src, String key, WeatherInfo w) {
        String res = JsonUtils.getString(src, key, "");
        // The greedy .* runs up to the last colon followed by two digits, which is normally the
        // seconds, so ...T14:00:00-0500 leaves -0500. If the offset itself has a colon, as in
        // -05:00, that last match takes in the whole string and nothing is left.
        res = res.replaceAll(".*:[0-9][0-9]", "");
        // Five characters means a sign and four digits. An empty remainder, a trailing Z or any
        // other length skips the update.
        if (res.length() == 5) {
            try {
                // A non-numeric five-character remainder throws NumberFormatException here; the
                // empty catch below absorbs it and leaves the offset unchanged.
                int tzValue = Integer.parseInt(res);
                // Integer division truncates toward zero, so -500 gives hours -5, and +0530,
                // parsed as 530, gives hours 5.
                int hours = tzValue / 100;
                // The remainder is taken as an absolute value: 530 leaves 30 minutes and -500
                // leaves 0.
                int minutes = Math.abs(tzValue - hours * 100);
                float tzf = hours + minutes / 60f;
                // Rounds to the nearest whole hour: -0500 gives -5.0 and then -5, while +0530
                // gives 5.5, which Math.round turns into 6.
                int tz = Math.round(tzf);
                w.setTimeZoneOffset(tz);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Matches a phase name read from src against the MoonPhase constants, returning UNKNOWN when
     * src is null or nothing matches.
     */
    private static MoonPhase getMoonPhase(JSONObject src, String key) {
        MoonPhase result = MoonPhase.UNKNOWN;

        if (src != null) {
            // A null or empty key falls back to the lunar_phase field. A missing field reads as an
            // empty string, which no enum name can equal, so the result stays UNKNOWN.
            String moonPhaseStr = JsonUtils.getString(src, TextUtils.isEmpty(key) ? "lunar_phase" : key, "");
            // Normalizes before comparing: spaces are removed, the text is upper-cased, then MOON
            // is removed. Full Moon becomes FULL and Waxing Gibbous becomes WAXINGGIBBOUS.
            moonPhaseStr = moonPhaseStr.replaceAll(" ", "").toUpperCase().replaceAll("MOON", "");
            MoonPhase[] values = MoonPhase.values();

            for (MoonPhase moonPhase : values) {
                // Compares exactly with name(); the first constant whose name is equal wins and
                // the loop stops.
                if (moonPhase.name().equals(moonPhaseStr)) {
                    result = moonPhase;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Converts extended icon code (TWC specific code) to Mobile icon code (TWC
     * specific code)
     * <p>
     * <b>Note:</b> If Mobile icon code (TWC specific code) is undefined the
     * function returns 86 which is well known as "Missing data" icon
     */
    private static String getIconCode(JSONObject src) {
        // The default 0 is used when JsonUtils supplies no value. 0 has no table entry, so it ends
        // at the fallback.
        final int iconId = JsonUtils.parseInt(src, "icon_extd", 0);
        
        // For example, 3200 maps to 85 and is returned as "85", while 9999 is absent and returns
        // the missing-data string.
        if (TWC_EXT_TO_MOBILE.get(iconId) != null) {
            return String.valueOf(TWC_EXT_TO_MOBILE.get(iconId));
        } else {
            return NO_DATA_ICON_STR;
        }
    }

    /**
     * Implemented by the nested parsers below. Each reads its own root object from src and calls a
     * different setter on dst, so several can be run against the same WeatherInfo.
     */
    public interface ParseWeather {
        /**
         * Parses data from input JSONObject to WeatherInfo object
         * 
         * @param src
         *            {@link JSONObject} data
         * @param dst
         *            {@link WeatherInfo} object
         * @return true if success, false otherwise
         * @throws JSONException
         */
        boolean parse(JSONObject src, WeatherInfo dst) throws JSONException;
    }

    /**
     * Builds a NowcastForecast from the forecast object. It returns false and leaves dst unchanged
     * only when that object is absent.
     */
    public static class ParseNowcast implements ParseWeather {
        @Override
        public boolean parse(JSONObject src, WeatherInfo dst) throws JSONException {
            boolean result = false;

            // Every value below is read from this nested object, not from the top level of src.
            final JSONObject nowcast = JsonUtils.getJSONObject(src, "forecast");

            if (nowcast != null) {
                // The local valid time is read with the offset-aware format.
                final Date date = getDate(nowcast, "fcst_valid_local");

                // icon_code is taken as read; unlike the observation parsers, it does not go
                // through the extended-code table.
                final int conditionID = JsonUtils.getInt(nowcast, "icon_code", 0);

                // Missing qpf, peak_wind and peak_severity default to 0, so a sparse forecast
                // still parses and the method returns true.
                final float hourlyQPF = JsonUtils.getFloat(nowcast, "qpf", 0f);

                final int peakWindMPH = JsonUtils.getInt(nowcast, "peak_wind", 0);

                final int peakFloodCategory = JsonUtils.getInt(nowcast, "peak_severity", 0);
                
                // Narratives are added longest first (512, 256, 128, then 32 characters) and empty
                // ones are skipped. A list position therefore does not identify the length: with
                // only the 128 and 32 fields present, index 0 holds the 128-character text.
                final List<String> textForecasts = new ArrayList<String>();
                
                // The same variable is reused for each field; each value is added before the next
                // read replaces it.
                String narrative = JsonUtils.getString(nowcast, "narrative_512char", "");
                if (!TextUtils.isEmpty(narrative)) {
                    textForecasts.add(narrative);
                }
                
                narrative = JsonUtils.getString(nowcast, "narrative_256char", "");
                if (!TextUtils.isEmpty(narrative)) {
                    textForecasts.add(narrative);
                }
                
                narrative = JsonUtils.getString(nowcast, "narrative_128char", "");
                if (!TextUtils.isEmpty(narrative)) {
                    textForecasts.add(narrative);
                }
                
                narrative = JsonUtils.getString(nowcast, "narrative_32char", "");
                if (!TextUtils.isEmpty(narrative)) {
                    textForecasts.add(narrative);
                }

                // Arguments are positional and must follow the NowcastForecast constructor. The
                // peak wind goes in as read, with no unit conversion in this method.
                NowcastForecast nowcastForecasts = new NowcastForecast(date, conditionID, hourlyQPF,
                        peakWindMPH, peakFloodCategory, textForecasts);

                dst.setNowcastForecast(nowcastForecasts);

                // Set to true as soon as the forecast object exists, whatever its fields
                // contained.
                result = true;
            }
            return result;
        }
    }

    /**
     * Turns each entry of the observations array into a WeatherForecastObservation and replaces
     * dst's past-observation list with the result.
     */
    public static class ParseHistoricalObs implements ParseWeather {
        @Override
        public boolean parse(JSONObject src, WeatherInfo dst) throws JSONException {
            boolean result = false;

            JsonUtils.getJSONObject(src, "metadata");
            // Without this array the method returns false and dst is not touched.
            JSONArray obsJSONArray = JsonUtils.getJSONArray(src, "observations");

            if (obsJSONArray != null) {
                final List<WeatherForecastObservation> pastForecastObs = new ArrayList<WeatherForecastObservation>();
                // Null entries are skipped. An entry that is not an object makes getJSONObject
                // throw JSONException, which escapes parse before the list is stored, so dst keeps
                // its previous list.
                for (int i = 0; i < obsJSONArray.length(); i++) {
                    if (!obsJSONArray.isNull(i)) {
                        final JSONObject obs = obsJSONArray.getJSONObject(i);
                                                
                        // The display code comes from the lookup table, while condition below
                        // keeps the raw icon_extd text.
                        final String conditionID = getIconCode(obs);
                        
                        final String windDir = JsonUtils.getString(obs, "wdir_cardinal", "");

                        // Stored as text, so an absent icon_extd gives an empty string here even
                        // though getIconCode read 0 and returned the missing-data code.
                        final String condition = JsonUtils.getString(obs, "icon_extd", "");

                        final String dayNight = JsonUtils.getString(obs, "day_ind", "");

                        // Wind direction defaults to 0 when missing and is cast to int when passed
                        // on.
                        final float windDirElem = JsonUtils.getFloat(obs, "wdir", 0f);
                        
                        // These readings come straight from the entry, not from a nested imperial
                        // block as in ParseCurrent, yet they feed the same unit converters.
                        final float windSpeed = JsonUtils.getFloat(obs, "wspd");
                                            
                        final float windGust = JsonUtils.getFloat(obs, "gust");
                        
                        final float horizontalVisibility = JsonUtils.getFloat(obs, "vis");
                        
                        final float tempHigh = JsonUtils.getFloat(obs, "temp");

                        // Key names differ from ParseCurrent's: dewPt here and dewpt there,
                        // pressure against altimeter, and heat_index against hi.
                        final float dewPoint = JsonUtils.getFloat(obs, "dewPt");
                        
                        final float relativeHumidity = JsonUtils.getFloat(obs, "rh");

                        final float surfaceBarometricPressure = JsonUtils.getFloat(obs, "pressure");                      
                        
                        final float windChill = JsonUtils.getFloat(obs, "wc");
                        
                        final float heatIndex = JsonUtils.getFloat(obs, "heat_index");
                        
                        // Feels-like is read directly here, whereas ParseCurrent picks it from
                        // wind chill or heat index.
                        final float feelsLike = JsonUtils.getFloat(obs, "feels_like");
                        
                        // Arguments are positional in the same order as ParseCurrent's call. The
                        // null is the observation date, the first three empty strings stand where
                        // that call passes the phrase, sky cover and ceiling, and the later
                        // empties replace coded weather and the localized phrase. %.0f rounds
                        // humidity, so 67.6 becomes "68". The (int) casts truncate toward zero, so
                        // 71.9 becomes 71 and -3.7 becomes -3.
                        WeatherForecastObservation currentObs = new WeatherForecastObservation(
                                conditionID,
                                String.format("%.0f", relativeHumidity),
                                null,
                                (int)tempHigh,
                                (int) UnitsConvertor.convertFahrenheitToCelsius(tempHigh),
                                (int)feelsLike,
                                (int) UnitsConvertor.convertFahrenheitToCelsius(feelsLike),
                                (int)dewPoint,
                                (int) UnitsConvertor.convertFahrenheitToCelsius(dewPoint),
                                (int)windSpeed,
                                UnitsConvertor.convertMPHToKPH(windSpeed),
                                UnitsConvertor.convertMPHToKNOTS(windSpeed),
                                (int)windDirElem,
                                windDir,
                                (int)windGust,
                                UnitsConvertor.convertMPHToKPH(windGust),
                                UnitsConvertor.convertMPHToKNOTS(windGust),
                                UnitsConvertor.convertInchesToMillibars(surfaceBarometricPressure),
                                surfaceBarometricPressure,
                                "",
                                "", 
                                "",
                                (int)horizontalVisibility,
                                (int)heatIndex,
                                (int) UnitsConvertor.convertFahrenheitToCelsius(heatIndex),
                                (int)windChill,
                                (int) UnitsConvertor.convertFahrenheitToCelsius(windChill),
                                "",
                                condition, 
                                "",
                                dayNight);
                        
                        pastForecastObs.add(currentObs);
                    }
                }
                // The list replaces dst's past observations even when it is empty, for example
                // when the array held only null entries.
                dst.setPastForecastObs(pastForecastObs);

                // True whenever the observations array exists, however many entries it produced.
                result = true;
            }

            return result;
        }
    }

    /**
     * Builds one current observation from the observation object and its imperial block and stores
     * it on dst.
     */
    public static class ParseCurrent implements ParseWeather {

        @Override
        public boolean parse(JSONObject src, WeatherInfo dst) throws JSONException {
            boolean result = false;

            JsonUtils.getJSONObject(src, "metadata");
            // A missing observation object makes the method return false before anything is
            // written to dst.
            JSONObject obs = JsonUtils.getJSONObject(src, "observation");

            if (obs != null) {
                // The same obs_time_local string yields both the Date here and, through
                // getTimeZone, the UTC offset.
                final Date date = getDate(obs, "obs_time_local");
                
                // The offset is written to dst before the imperial check, so dst can gain an
                // offset even when parse later returns false.
                getTimeZone(obs, "obs_time_local", dst);

                final String conditionID = getIconCode(obs);

                final String windDir = JsonUtils.getString(obs, "wdir_cardinal", "");

                // With the limit of 11, the 32-character phrase is used only if none of its words
                // is longer than 11 characters; otherwise the 22- and 12-character fields are
                // tried.
                final String forecastPhrase = getBestString(obs, SHORT_WORD_LEN, "phrase_12char",
                        "phrase_22char", "phrase_32char", "");
                
                // Sky cover text is passed through unchanged, and an absent field gives an empty
                // string.
                final String skyCodedCondition = JsonUtils.getString(obs, "sky_cover", "");

                JsonUtils.getString(obs, "clds", "");

                // codedWeather keeps the raw icon_code, while conditionID above is the
                // table-mapped icon_extd value.
                final String codedWeather = JsonUtils.getString(obs, "icon_code", "");

                final String condition = JsonUtils.getString(obs, "icon_extd", "");

                final String dayNight = JsonUtils.getString(obs, "day_ind", "");

                // Reads the same fields as forecastPhrase but with the limit of 99. This normally
                // keeps the 32-character phrase, while forecastPhrase may have fallen back to a
                // shorter one.
                final String localizedCondition = getBestString(obs, LONG_WORD_LEN, "phrase_12char",
                        "phrase_22char", "phrase_32char", "");

                // Wind direction is read from the observation itself, not from the imperial block,
                // with 0 as the default.
                final float windDirElem = JsonUtils.getFloat(obs, "wdir", 0f);

                // All remaining numeric readings come from this nested block. Without it, no
                // observation is stored and the method returns false.
                JSONObject imperialData = JsonUtils.getJSONObject(obs, "imperial");

                if (imperialData != null) {

                    // Speed and gust each go to the per-hour and knot converters, and the raw
                    // value is also kept, cast to int.
                    final float windSpeed = JsonUtils.getFloat(imperialData, "wspd");

                    final float windGust = JsonUtils.getFloat(imperialData, "gust");

                    final float horizontalVisibility = JsonUtils.getFloat(imperialData, "vis");

                    final float tempHigh = JsonUtils.getFloat(imperialData, "temp");

                    final float dewPoint = JsonUtils.getFloat(imperialData, "dewpt");

                    final float relativeHumidity = JsonUtils.getFloat(imperialData, "rh");

                    // The ceiling defaults to 0 and is formatted with %.0f, so an absent value
                    // becomes "0".
                    final float cellingHeight = JsonUtils.getFloat(imperialData, "ceil", 0f);

                    // The altimeter reading fills both pressure slots, once converted and once as
                    // read.
                    final float surfaceBarometricPressure = JsonUtils.getFloat(imperialData,
                            "altimeter");

                    final float windChill = JsonUtils.getFloat(imperialData, "wc");

                    final float heatIndex = JsonUtils.getFloat(imperialData, "hi");
                    
                    // Wind chill is used unless it is NaN, in which case the heat index stands in.
                    // With wc 28.0 and hi 35.0, feelsLike is 28.0.
                    float feelsLike = !Float.isNaN(windChill) ? windChill : heatIndex;

                    // Same positional layout as the historical call. Here the date, the chosen
                    // phrase, sky cover, formatted ceiling, coded weather and localized condition
                    // fill the slots that call leaves null or empty.
                    WeatherForecastObservation currentObs = new WeatherForecastObservation(
                            conditionID,
                            String.format("%.0f", relativeHumidity),
                            date,
                            (int)tempHigh,
                            (int) UnitsConvertor.convertFahrenheitToCelsius(tempHigh),
                            (int)feelsLike,
                            (int) UnitsConvertor.convertFahrenheitToCelsius(feelsLike),
                            (int)dewPoint,
                            (int) UnitsConvertor.convertFahrenheitToCelsius(dewPoint),
                            (int)windSpeed,
                            UnitsConvertor.convertMPHToKPH(windSpeed),
                            UnitsConvertor.convertMPHToKNOTS(windSpeed),
                            (int)windDirElem,
                            windDir,
                            (int)windGust,
                            UnitsConvertor.convertMPHToKPH(windGust),
                            UnitsConvertor.convertMPHToKNOTS(windGust),
                            UnitsConvertor.convertInchesToMillibars(surfaceBarometricPressure),
                            surfaceBarometricPressure,
                            forecastPhrase,
                            skyCodedCondition, 
                            String.format("%.0f", cellingHeight),
                            (int)horizontalVisibility,
                            (int)heatIndex,
                            (int) UnitsConvertor.convertFahrenheitToCelsius(heatIndex),
                            (int)windChill,
                            (int) UnitsConvertor.convertFahrenheitToCelsius(windChill),
                            codedWeather,
                            condition, 
                            localizedCondition,
                            dayNight);
                    
                    // The observation is stored through setCurrentForecastObsSun, and result
                    // becomes true only after this store.
                    dst.setCurrentForecastObsSun(currentObs);
                    
                    result = true;
                }
            }

            return result;
        }
    }

}
