/*
 * Resolves the map's current measurement units from shared preferences, falling back to default
 * units read from an XML settings block, and tells registered listeners when a unit preference
 * changes. The inner parser fills its own fields from SAX element callbacks. In
 * onAfterSettingsParse it copies them into the default fields under mInstanceStateLock. Each
 * getter reads its default under that lock and then reads the preference outside it. A whole
 * system is detected by comparing all five current units with a fixed set and is applied by
 * writing all five, while the listener set is guarded by its own monitor rather than the lock.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;
import android.util.Log;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.Attributes;

/**
 * WSIMapMeasurementUnitsSettingsImpl
 *
 * {@link WSIMapMeasurementUnitsSettings} implementation.
 * Current units are stored in shared preferences; the default units used when nothing
 * is stored come from the parsed settings.
 *
 */
public class WSIMapMeasurementUnitsSettingsImpl extends AbstractWSIMapSettingsImpl implements WSIMapMeasurementUnitsSettings{

    /**
     * Guards the six default-unit fields, which the parser's onAfterSettingsParse writes and the
     * getters read, possibly from different threads; it is held only around those field accesses,
     * never around preference reads or writes.
     */
    private final Lock
    mInstanceStateLock = new ReentrantLock();

    /**
     * Insertion-ordered with no duplicates, so listeners are notified in the order they were added
     * and adding the same listener twice has no effect; every access synchronizes on this set
     * itself.
     */
    private Set<OnMeasurementUnitsChangedListener>
    mOnMeasurementUnitsChangedListeners = new LinkedHashSet<OnMeasurementUnitsChangedListener>();

    /**
     * Null until onAfterSettingsParse runs; while null, the matching getter passes a null fallback
     * to the preference lookup, and the same holds for the other four unit defaults below.
     */
    private DistanceUnit
    mDefaultDistanceUnit;

    private HeightUnit
    mDefaultHeightUnit;

    private PressureUnit
    mDefaultPressureUnit;

    private SpeedUnit
    mDefaultSpeedUnit;

    private TemperatureUnit
    mDefaultTemperatureUnit;

    /**
     * Returned by getCurrentMeasurementUnits when the stored units match no system, and used by
     * setCurrentMeasurementUnits for a null argument; it also stays null until parsing completes.
     */
    private MeasurementUnitsSystem
    mDefaultMeasurementUnitsSystem;

    /**
     * Preference keys resolved once from string resources; processSharedPreferenceChanged compares
     * a changed key against these five to pick which listener callback to fire.
     */
    protected final String
    mTemperatureUnitKey;

    protected final String
    mSpeedUnitKey;

    protected final String
    mDistanceUnitKey;

    protected final String
    mHeightUnitKey;

    protected final String
    mPressureUnitKey;

    /**
     * Relies on the superclass constructor to have set mContext, since the keys are read from it
     * right after super returns.
     */
    WSIMapMeasurementUnitsSettingsImpl(Context context, WSIMapSettingsManager settingsManager){
        super(context, settingsManager);

        mTemperatureUnitKey = mContext.getString(R.string.temperature_units);
        mSpeedUnitKey       = mContext.getString(R.string.wind_speed_units);
        mDistanceUnitKey    = mContext.getString(R.string.distance_units);
        mHeightUnitKey      = mContext.getString(R.string.height_units);
        mPressureUnitKey    = mContext.getString(R.string.pressure_units);
    }

    /**
     * Takes the default's name under the lock, then uses it only as the fallback for the stored
     * preference, so a stored value always wins over the parsed default; the string is mapped back
     * to an enum by fromName. The other four getters follow the same pattern with their own key
     * and default.
     */
    @Override
    public SpeedUnit getCurrentSpeedUnits() {
        String defaultUnitsStr = null;

        try{
            mInstanceStateLock.lock();

            if(mDefaultSpeedUnit != null){
                defaultUnitsStr = mDefaultSpeedUnit.name();
            }
        }finally {
            mInstanceStateLock.unlock();
        }

        String units = mPrefs.getString(mSpeedUnitKey, defaultUnitsStr);

        return SpeedUnit.fromName(units);
    }

    /**
     * commit() writes synchronously and returns false on failure; the failure is only logged, and
     * only when DEBUG is set, and the method returns normally either way. The other four setters
     * behave the same way with their own key.
     */
    @Override
    public void setCurrentSpeedUnits(SpeedUnit speedUnits) {
        if(!mPrefs.edit().putString(mSpeedUnitKey, speedUnits.name()).commit() &&
                MapConfigInfo.DEBUG){
            Log.e(mTag, "setCurrentSpeedUnits :: failed to set current speed units; speedUnits =  " + speedUnits);
        }
    }

    /**
     * Same default-then-preference lookup as getCurrentSpeedUnits, here for temperature.
     */
    @Override
    public TemperatureUnit getCurrentTemperatureUnits() {
        String defaultTemperatureUnitsStr = null;

        try{
            mInstanceStateLock.lock();

            if(mDefaultTemperatureUnit != null){
                defaultTemperatureUnitsStr = mDefaultTemperatureUnit.name();
            }
        }finally{
            mInstanceStateLock.unlock();
        }

        String units = mPrefs.getString(mTemperatureUnitKey, defaultTemperatureUnitsStr);

        return TemperatureUnit.fromName(units);
    }

    @Override
    public void setCurrentTemperatureUnits(TemperatureUnit temperatureUnits) {
        if(!mPrefs.edit().putString(mTemperatureUnitKey, temperatureUnits.name()).commit() &&
                MapConfigInfo.DEBUG){
            Log.e(mTag, "setCurrentTemperatureUnits :: failed to set current temperature units; temperatureUnits = " +
                    temperatureUnits);
        }
    }

    /**
     * Same default-then-preference lookup as getCurrentSpeedUnits, here for distance.
     */
    @Override
    public DistanceUnit getCurrentDistanceUnits() {
        String defaultDistanceUnitsStr = null;

        try{
            mInstanceStateLock.lock();

            if(mDefaultDistanceUnit != null){
                defaultDistanceUnitsStr = mDefaultDistanceUnit.name();
            }

        }finally{
            mInstanceStateLock.unlock();
        }

        String units = mPrefs.getString(mDistanceUnitKey, defaultDistanceUnitsStr);

        return DistanceUnit.fromName(units);
    }

    @Override
    public void setCurrentDistanceUnits(DistanceUnit distanceUnits) {
        if(!mPrefs.edit().putString(mDistanceUnitKey, distanceUnits.name()).commit() &&
                MapConfigInfo.DEBUG){
            Log.e(mTag, "setCurrentDistanceUnits :: failed to set current distance units; distanceUnits =  " +
                    distanceUnits);
        }
    }

    /**
     * Same default-then-preference lookup as getCurrentSpeedUnits, here for height.
     */
    @Override
    public HeightUnit getCurrentHeightUnits() {
        String defaultHeightUnitsStr = null;

        try{
            mInstanceStateLock.lock();

            if(mDefaultHeightUnit != null){
                defaultHeightUnitsStr = mDefaultHeightUnit.name();
            }

        }finally {
            mInstanceStateLock.unlock();
        }

        String units = mPrefs.getString(mHeightUnitKey, defaultHeightUnitsStr);

        return HeightUnit.fromName(units);
    }

    @Override
    public void setCurrentHeightUnits(HeightUnit heightUnits) {
        if(!mPrefs.edit().putString(mHeightUnitKey, heightUnits.name()).commit() &&
                MapConfigInfo.DEBUG){
            Log.e(mTag, "setCurrentHeightUnits :: failed to set current height units; heightUnits = " + heightUnits);
        }
    }

    /**
     * Same default-then-preference lookup as getCurrentSpeedUnits, here for pressure.
     */
    @Override
    public PressureUnit getCurrentPressureUnits() {
        String defaultPressureUnitsStr = null;

        try{
            mInstanceStateLock.lock();

            if(mDefaultPressureUnit != null){
                defaultPressureUnitsStr = mDefaultPressureUnit.name();
            }
        }finally {
            mInstanceStateLock.unlock();
        }

        String units = mPrefs.getString(mPressureUnitKey, defaultPressureUnitsStr);

        return PressureUnit.fromName(units);
    }

    @Override
    public void setCurrentPressureUnits(PressureUnit pressureUnits) {
        if(!mPrefs.edit().putString(mPressureUnitKey, pressureUnits.name()).commit() &&
                MapConfigInfo.DEBUG){
            Log.e(mTag, "setCurrentPressureUnits :: failed to set current pressure units; pressureUnits = " +
                    pressureUnits);
        }
    }

    /**
     * Returns the first system whose full unit set equals the current units, checking systems in
     * enum declaration order; each check reads all five preferences again. Example: stored MPH, C,
     * MILES, FEET, INCHES match neither ENGLISH nor METRIC, so the parsed default is returned,
     * which is null if parsing has not run yet.
     */
    @Override
    public MeasurementUnitsSystem getCurrentMeasurementUnits() {
        for(MeasurementUnitsSystem measurementUnitsSystem : MeasurementUnitsSystem.values()){
            if(isCurrentMeasurementUnitsSystem(measurementUnitsSystem)){
                return measurementUnitsSystem;
            }
        }

        // Current units match no known system: fall back to the default one, leaving the stored
        // units as the user chose them
        try{
            mInstanceStateLock.lock();

            return mDefaultMeasurementUnitsSystem;
        }finally {
            mInstanceStateLock.unlock();
        }
    }

    /**
     * A null argument is replaced by the parsed default, read under the lock; the five unit writes
     * then happen after the lock is released.
     */
    @Override
    public void setCurrentMeasurementUnits(MeasurementUnitsSystem measurementUnitsSystem) {
        MeasurementUnitsSystem defaultMeasurementUnitsSystem;

        try{
            mInstanceStateLock.lock();

            defaultMeasurementUnitsSystem = mDefaultMeasurementUnitsSystem;
        }finally {
            mInstanceStateLock.unlock();
        }

        setCurrentMeasurementUnitsSystem(measurementUnitsSystem != null ?
                        measurementUnitsSystem :
                        defaultMeasurementUnitsSystem
        );
    }

    /**
     * A newly added listener is immediately sent all five current units, so it starts in step
     * without querying them; the replay runs while holding the set's monitor, so change
     * notifications from processSharedPreferenceChanged cannot interleave with it. A listener
     * already present is not replayed.
     */
    @Override
    public void addOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener onMeasurementUnitsChangedListener) {
        synchronized (mOnMeasurementUnitsChangedListeners){
            if(mOnMeasurementUnitsChangedListeners.add(onMeasurementUnitsChangedListener)){
                onMeasurementUnitsChangedListener.onDistanceUnitChanged(getCurrentDistanceUnits());
                onMeasurementUnitsChangedListener.onHeightUnitChanged(getCurrentHeightUnits());
                onMeasurementUnitsChangedListener.onPressureUnitChanged(getCurrentPressureUnits());
                onMeasurementUnitsChangedListener.onSpeedUnitChanged(getCurrentSpeedUnits());
                onMeasurementUnitsChangedListener.onTemperatureUnitChanged(getCurrentTemperatureUnits());
            }
        }
    }

    @Override
    public void removeOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener onMeasurementUnitsChangedListener) {
        synchronized (mOnMeasurementUnitsChangedListeners){
            mOnMeasurementUnitsChangedListeners.remove(onMeasurementUnitsChangedListener);
        }
    }

    /**
     * Runs the base handling first, then, if the changed key is one of the five unit keys, passes
     * that unit to every listener under the set's monitor; any other key stops after the base
     * call. The unit is re-read from preferences once per listener inside the loop.
     */
    @Override
    protected void processSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.processSharedPreferenceChanged(sharedPreferences, key);

        if(key.equals(mTemperatureUnitKey)){
            synchronized (mOnMeasurementUnitsChangedListeners){

                for(OnMeasurementUnitsChangedListener onMeasurementUnitsChangedListener : mOnMeasurementUnitsChangedListeners){
                    onMeasurementUnitsChangedListener.onTemperatureUnitChanged(getCurrentTemperatureUnits());
                }
            }
        }else if(key.equals(mDistanceUnitKey)){
            synchronized (mOnMeasurementUnitsChangedListeners){

                for(OnMeasurementUnitsChangedListener onMeasurementUnitsChangedListener : mOnMeasurementUnitsChangedListeners){
                    onMeasurementUnitsChangedListener.onDistanceUnitChanged(getCurrentDistanceUnits());
                }
            }
        }else if(key.equals(mHeightUnitKey)){
            synchronized (mOnMeasurementUnitsChangedListeners){

                for(OnMeasurementUnitsChangedListener onMeasurementUnitsChangedListener : mOnMeasurementUnitsChangedListeners){
                    onMeasurementUnitsChangedListener.onHeightUnitChanged(getCurrentHeightUnits());
                }
            }
        }else if(key.equals(mPressureUnitKey)){
            synchronized (mOnMeasurementUnitsChangedListeners){

                for(OnMeasurementUnitsChangedListener onMeasurementUnitsChangedListener : mOnMeasurementUnitsChangedListeners){
                    onMeasurementUnitsChangedListener.onPressureUnitChanged(getCurrentPressureUnits());
                }
            }
        }else if(key.equals(mSpeedUnitKey)){
            synchronized (mOnMeasurementUnitsChangedListeners){

                for(OnMeasurementUnitsChangedListener onMeasurementUnitsChangedListener : mOnMeasurementUnitsChangedListeners){
                    onMeasurementUnitsChangedListener.onSpeedUnitChanged(getCurrentSpeedUnits());
                }
            }
        }
    }

    /**
     * Each call returns a fresh parser, and because it is an inner class its results land in this
     * instance's default fields.
     */
    @Override
    public WSISettingsParser createParser() {
        return new WSIMapMeasurementUnitsSettingsParserImpl();
    }

    /**
     * Reads all five current units and compares them with the fixed set for the given system; a
     * single mismatched unit makes the result false. A system other than ENGLISH or METRIC is
     * logged when DEBUG is set and reported as false.
     */
    private boolean isCurrentMeasurementUnitsSystem(MeasurementUnitsSystem measurementUnitsSystem){
        boolean isCurrentMeasurementUnitsSystem = false;

        SpeedUnit speedUnits = getCurrentSpeedUnits();
        TemperatureUnit temperatureUnits = getCurrentTemperatureUnits();
        DistanceUnit distanceUnit = getCurrentDistanceUnits();
        HeightUnit heightUnit = getCurrentHeightUnits();
        PressureUnit pressureUnit = getCurrentPressureUnits();

        switch (measurementUnitsSystem){
            case ENGLISH:
                isCurrentMeasurementUnitsSystem = SpeedUnit.MPH == speedUnits &&
                        TemperatureUnit.F == temperatureUnits &&
                        DistanceUnit.MILES == distanceUnit &&
                        HeightUnit.FEET == heightUnit &&
                        PressureUnit.INCHES == pressureUnit;

                break;
            case METRIC:
                isCurrentMeasurementUnitsSystem = SpeedUnit.KPH == speedUnits &&
                        TemperatureUnit.C == temperatureUnits &&
                        DistanceUnit.KM == distanceUnit &&
                        HeightUnit.METER == heightUnit &&
                        PressureUnit.MILLIBARS == pressureUnit;
                break;
            default:
                if(MapConfigInfo.DEBUG){
                    Log.w(mTag, "isCurrentMeasurementUnitsSystem :: unknown measurement units system [" + measurementUnitsSystem + "]");
                }

                break;
        }

        return isCurrentMeasurementUnitsSystem;
    }

    /**
     * Writes each unit with its own commit, so the five values are stored one by one rather than
     * atomically and a reader between commits can see a mix of old and new units; a system other
     * than ENGLISH or METRIC writes nothing.
     */
    private void setCurrentMeasurementUnitsSystem(MeasurementUnitsSystem measurementUnitsSystem){
        switch (measurementUnitsSystem){
            case ENGLISH:
                setCurrentTemperatureUnits(TemperatureUnit.F);
                setCurrentSpeedUnits(SpeedUnit.MPH);
                setCurrentDistanceUnits(DistanceUnit.MILES);
                setCurrentHeightUnits(HeightUnit.FEET);
                setCurrentPressureUnits(PressureUnit.INCHES);
                break;
            case METRIC:
                setCurrentTemperatureUnits(TemperatureUnit.C);
                setCurrentSpeedUnits(SpeedUnit.KPH);
                setCurrentDistanceUnits(DistanceUnit.KM);
                setCurrentHeightUnits(HeightUnit.METER);
                setCurrentPressureUnits(PressureUnit.MILLIBARS);
                break;
            default:

                if(MapConfigInfo.DEBUG){
                    Log.w(mTag, "setCurrentMeasurementUnitsSystem :: unknown measurement units system [" + measurementUnitsSystem + "]");
                }

                break;
        }
    }

    /**
     * Collects defaults from the settings XML into its own fields while parsing; the outer
     * instance's defaults change only when onAfterSettingsParse copies them over.
     */
    private class WSIMapMeasurementUnitsSettingsParserImpl extends AbstractWSISettingsParser<String> {

        /**
         * Child element names looked up under the settings root; note the speed default is read
         * from the WindUnit element.
         */
        private static final String
        E_TEMPERATURE_UNIT = "TemperatureUnit";

        private static final String
        E_WIND_UNIT = "WindUnit";

        private static final String
        E_DISTANCE_UNIT = "DistanceUnit";

        private static final String
        E_HEIGHT_UNIT = "HeightUnit";

        private static final String
        E_PRESSURE_UNIT = "PressureUnit";

        private static final String
        E_MEASUREMENT_UNITS = "MeasurementUnits";

        private TemperatureUnit
        mParsedDefaultTemperatureUnit;

        private SpeedUnit
        mParsedDefaultSpeedUnit;

        private DistanceUnit
        mParsedParsedDistanceUnit;

        private HeightUnit
        mParsedDefaultHeightUnit;

        private PressureUnit
        mParsedDefaultPressureUnit;

        private MeasurementUnitsSystem
        mParsedDefaultMeasurementUnitsSystem;

        /**
         * Publishes all six parsed values in one locked block so getters on other threads see
         * them; a value that was never parsed copies through as null.
         */
        @Override
        public void onAfterSettingsParse() {

            try{
                mInstanceStateLock.lock();

                mDefaultSpeedUnit = mParsedDefaultSpeedUnit;
                mDefaultTemperatureUnit = mParsedDefaultTemperatureUnit;
                mDefaultDistanceUnit = mParsedParsedDistanceUnit;
                mDefaultHeightUnit = mParsedDefaultHeightUnit;
                mDefaultPressureUnit = mParsedDefaultPressureUnit;
                mDefaultMeasurementUnitsSystem = mParsedDefaultMeasurementUnitsSystem;
            }finally{
                mInstanceStateLock.unlock();
            }
        }

        @Override
        protected void initSettingsElement(Element elementRoot) {
            initUnits(elementRoot);
        }

        private void initUnits(Element parent){

            // Each single-unit element clears its field at start and sets it from the text body at
            // end, so an element appearing later in the document overrides whatever an earlier
            // element set for that unit.
            final Element temperatureUnitElement = parent.getChild(E_TEMPERATURE_UNIT);

            temperatureUnitElement.setTextElementListener(new TextElementListener() {

                @Override
                public void start(Attributes attributes) {
                    mParsedDefaultTemperatureUnit = null;
                }

                @Override
                public void end(String body) {
                    mParsedDefaultTemperatureUnit = TemperatureUnit.fromName(body);
                }
            });

            final Element speedUnitElement = parent.getChild(E_WIND_UNIT);

            speedUnitElement.setTextElementListener(new TextElementListener() {

                @Override
                public void start(Attributes attributes) {
                    mParsedDefaultSpeedUnit = null;
                }

                @Override
                public void end(String body) {
                    mParsedDefaultSpeedUnit = SpeedUnit.fromName(body);
                }
            });

            // Sets all five unit defaults at once from a system name. Its start clears every
            // parsed field, so a single-unit element placed before it is discarded, while one
            // placed after it overrides just that unit. Example: a body mapping to ENGLISH
            // followed by a DistanceUnit element mapping to KM gives F, MPH, KM, FEET, INCHES.
            final Element measurementUnitsElement = parent.getChild(E_MEASUREMENT_UNITS);

            measurementUnitsElement.setTextElementListener(new TextElementListener() {

                @Override
                public void start(Attributes attributes) {
                    mParsedDefaultTemperatureUnit = null;
                    mParsedDefaultSpeedUnit = null;
                    mParsedParsedDistanceUnit = null;
                    mParsedDefaultHeightUnit = null;
                    mParsedDefaultPressureUnit = null;
                    mParsedDefaultMeasurementUnitsSystem = null;
                }

                @Override
                public void end(String body) {
                    MeasurementUnitsSystem measurementUnits = MeasurementUnitsSystem.getMeasurementUnitsFromString(body);

                    // Any result other than ENGLISH gets the metric units, while the system field
                    // below stores the result unchanged.
                    if(MeasurementUnitsSystem.ENGLISH == measurementUnits){
                        mParsedDefaultTemperatureUnit = TemperatureUnit.F;
                        mParsedDefaultSpeedUnit = SpeedUnit.MPH;
                        mParsedParsedDistanceUnit = DistanceUnit.MILES;
                        mParsedDefaultHeightUnit = HeightUnit.FEET;
                        mParsedDefaultPressureUnit = PressureUnit.INCHES;
                    }else{
                        mParsedDefaultTemperatureUnit = TemperatureUnit.C;
                        mParsedDefaultSpeedUnit = SpeedUnit.KPH;
                        mParsedParsedDistanceUnit = DistanceUnit.KM;
                        mParsedDefaultHeightUnit = HeightUnit.METER;
                        mParsedDefaultPressureUnit = PressureUnit.MILLIBARS;
                    }

                    mParsedDefaultMeasurementUnitsSystem = measurementUnits;
                }
            });

            final Element distanceUnitElement = parent.getChild(E_DISTANCE_UNIT);
            distanceUnitElement.setTextElementListener(new TextElementListener() {

                @Override
                public void start(Attributes attributes) {
                    mParsedParsedDistanceUnit = null;
                }

                @Override
                public void end(String body) {
                    mParsedParsedDistanceUnit = DistanceUnit.fromName(body);
                }
            });

            final Element heightUnitElement = parent.getChild(E_HEIGHT_UNIT);
            heightUnitElement.setTextElementListener(new TextElementListener() {

                @Override
                public void start(Attributes attributes) {
                    mParsedDefaultHeightUnit = null;
                }

                @Override
                public void end(String body) {
                    mParsedDefaultHeightUnit = HeightUnit.fromName(body);
                }
            });

            final Element pressureUnitElement = parent.getChild(E_PRESSURE_UNIT);
            pressureUnitElement.setTextElementListener(new TextElementListener() {

                @Override
                public void start(Attributes attributes) {
                    mParsedDefaultPressureUnit = null;
                }

                @Override
                public void end(String body) {
                    mParsedDefaultPressureUnit = PressureUnit.fromName(body);
                }
            });
        }
    }
}
