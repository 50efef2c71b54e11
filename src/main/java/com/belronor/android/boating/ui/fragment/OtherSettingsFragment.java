package com.belronor.android.boating.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.ui.widget.BoatingAppDistanceUnitsRadioGroupAdapterImpl;
import com.belronor.android.boating.ui.widget.BoatingAppGamificationRadioGroupAdapterImpl;
import com.belronor.android.boating.ui.widget.BoatingAppHeightUnitsRadioGroupAdapterImpl;
import com.belronor.android.boating.ui.widget.BoatingAppNotificationModesRadioGroupAdapterImpl;
import com.belronor.android.boating.ui.widget.BoatingAppPressureUnitsRadioGroupAdapterImpl;
import com.belronor.android.boating.ui.widget.BoatingAppSpeedUnitsRadioGroupAdapterImpl;
import com.belronor.android.boating.ui.widget.BoatingAppTemperatureUnitsRadioGroupAdapterImpl;
import com.belronor.android.framework.app.gamification.WSIAppGamificationType;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WeatherAlertNotificationMode;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.widget.WSIRadioGroup;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements Other settings screen
 */
public class OtherSettingsFragment extends BoatingAppFragment {

    /**
     * Adapters for the radio groups stay null until their init method runs. The listeners
     * dereference them, which is safe only because each init method assigns its adapter before it
     * registers the listener.
     */
    private BoatingAppTemperatureUnitsRadioGroupAdapterImpl mTemperatureUnitsRadioGroupAdapter = null;
    private BoatingAppDistanceUnitsRadioGroupAdapterImpl mDistanceUnitsRadioGroupAdapter = null;
    private BoatingAppHeightUnitsRadioGroupAdapterImpl mHeightUnitsRadioGroupAdapter = null;
    private BoatingAppPressureUnitsRadioGroupAdapterImpl mPressureUnitsRadioGroupAdapter = null;
    private BoatingAppSpeedUnitsRadioGroupAdapterImpl mSpeedUnitsRadioGroupAdapter = null;
    private BoatingAppNotificationModesRadioGroupAdapterImpl mNotificationModesRadioGroupAdapter = null;
    private BoatingAppGamificationRadioGroupAdapterImpl mGamificationRadioGroupAdapter = null;

    /**
     * Each listener is created once per fragment instance and shared by nothing else. Each one is
     * attached to exactly one radio group, whose init method also builds the adapter that the
     * listener reads.
     */
    private final RadioGroup.OnCheckedChangeListener mTemperatureUnitsSwitchListener = new TemperatureUnitsSwitchListener();
    private final RadioGroup.OnCheckedChangeListener mSpeedUnitsSwitchListener = new SpeedUnitsSwitchListener();
    private final RadioGroup.OnCheckedChangeListener mPressureUnitsSwitchListener = new PressureUnitsSwitchListener();
    private final RadioGroup.OnCheckedChangeListener mHeightUnitsSwitchListener = new HeightUnitsSwitchListener();
    private final RadioGroup.OnCheckedChangeListener mDistanceUnitsSwitchListener = new DistanceUnitsSwitchListener();
    private final RadioGroup.OnCheckedChangeListener mNotificationModesSwitchListener = new NotificationModesSwitchListener();
    private final RadioGroup.OnCheckedChangeListener mGamificationSwitchListener = new GamificationSwitchListener();

    /**
     * Get layout ID for Other Settings fragment
     *
     * @return Other Settings fragment layout ID
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_other_settings;
    }

    /**
     * Get screen ID for Other Settings fragment
     *
     * @return Other Settings screen ID
     */
    @Override
    protected int getScreenId() {
        return 1021;
    }

    /**
     * Get application details; always null for this fragment
     *
     * @return always null
     */
    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        return null;
    }

    /**
     * Initialize UI for Other Settings fragment
     *
     * @param inflater inflater for the screen
     * @param content screen content UI
     */
    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        // The base class sets up first. Each init call below finds views by id in content and
        // casts them to CheckedTextView, TextView or WSIRadioGroup, so the layout must supply
        // those types for the ids used.
        super.initializeContent(inflater, content);

        initVersionInfo(content);
        initCopyright(content);

        // Picks the full or reduced notification controls and may hide the alert options holder.
        // Later steps wire the alert display mode group either way.
        initNotificationSettings(content);

        initTemperatureUnitsSwitch(content);

        initDistanceUnitsSwitch(content);

        initSpeedUnitsSwitch(content);

        initPressureUnitsSwitch(content);

        initHeightUnitsSwitch(content);

        // The notification mode group is wired even when the alert options holder was hidden
        // above.
        initNotificationModesSwitch(content);

        // Runs last and does nothing when the gamification feature is off.
        initGamificationSwitch(content);
    }

    /**
     * The UI settings' alert-data flag chooses the branch. With alerts on, all four notification
     * toggles are wired. With alerts off, only the status-bar toggle is wired and the alert
     * options holder is set to GONE, so it takes no layout space.
     */
    private void initNotificationSettings(View content) {
        final WSIAppNotificationSettings settings = mComponentsProvider.getSettingsManager().getSettings(
                WSIAppNotificationSettings.class);
        final WSIAppUiSettings uiSettings = mComponentsProvider.getSettingsManager().getSettings(
                WSIAppUiSettings.class);
        if (uiSettings.isDisplayAlertData()) {
            initNotificationSettingsWithAlerts(content, settings);
        }
        else {
            initNotificationSettingsWithoutAlerts(content, settings);
            content.findViewById(R.id.settings_alert_options_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Wires sound, LED, vibration and status-bar toggles to the notification settings. Each click
     * toggles the view first and then saves its new checked state, so the stored value matches
     * what is shown. The status-bar toggle acts as a master: its state enables or disables the
     * other three toggles and the alert display mode row. Their stored values are left as they
     * are.
     */
    private void initNotificationSettingsWithAlerts(View content, final WSIAppNotificationSettings settings) {
        final CheckedTextView sbNotSoundSwitcher =
                (CheckedTextView) content.findViewById(R.id.settings_other_sb_not_sound_switch);
        sbNotSoundSwitcher.setChecked(settings.useNotificationSounds());
        // The listener captures the final view and settings references. toggle must run before
        // isChecked is read, or the old state would be saved.
        sbNotSoundSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbNotSoundSwitcher.toggle();
                settings.setUseNotificationSound(sbNotSoundSwitcher.isChecked());
            }
        });
        final CheckedTextView sbNotLEDSwitcher =
                (CheckedTextView) content.findViewById(R.id.settings_other_sb_not_led_switch);
        sbNotLEDSwitcher.setChecked(settings.useNotificationLedLights());
        sbNotLEDSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbNotLEDSwitcher.toggle();
                settings.setUseNotificationLedLights(sbNotLEDSwitcher.isChecked());
            }
        });
        final CheckedTextView sbNotVibroSwitcher =
                (CheckedTextView) content.findViewById(R.id.settings_other_sb_not_vibro_switch);
        sbNotVibroSwitcher.setChecked(settings.useNotificationVibro());
        sbNotVibroSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbNotVibroSwitcher.toggle();
                settings.setUseNotificationVibro(sbNotVibroSwitcher.isChecked());
            }
        });

        // This row is enabled or disabled together with its direct children whenever the
        // status-bar toggle changes.
        final View weatherAlertDisplayModeRow = content.findViewById(R.id.settings_other_sb_alert_display_mode_row);

        final CheckedTextView sbNotSwitcher =
                (CheckedTextView) content.findViewById(R.id.settings_other_sb_not_switch);
        sbNotSwitcher.setChecked(settings.useStatusBarNotification());
        sbNotSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbNotSwitcher.toggle();
                // Example: unchecking the status-bar toggle gives false. That disables sound, LED,
                // vibration and the display mode row, then saves false as the status-bar setting.
                final boolean enableAdditional = sbNotSwitcher.isChecked();
                sbNotSoundSwitcher.setEnabled(enableAdditional);
                sbNotLEDSwitcher.setEnabled(enableAdditional);
                sbNotVibroSwitcher.setEnabled(enableAdditional);
                setEnabledWithAncestors(weatherAlertDisplayModeRow, enableAdditional);
                settings.setUseStatusBarNotification(enableAdditional);
            }
        });
        // Repeats the enable logic once at setup from the restored checked state, because the
        // click handler only runs on later clicks. Without this, the dependent controls would stay
        // enabled when status-bar notifications start off.
        final boolean enableAdditional = sbNotSwitcher.isChecked();
        sbNotSoundSwitcher.setEnabled(enableAdditional);
        sbNotLEDSwitcher.setEnabled(enableAdditional);
        sbNotVibroSwitcher.setEnabled(enableAdditional);
        setEnabledWithAncestors(weatherAlertDisplayModeRow, enableAdditional);
    }

    /**
     * Sets the enabled state on the view itself and, when it is a ViewGroup, on its direct
     * children only. Views nested deeper keep their current enabled state.
     */
    protected void setEnabledWithAncestors(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                g.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * Wires only the status-bar toggle, in the same toggle-then-save order. Nothing else is
     * enabled or disabled because no dependent controls are wired here.
     */
    private void initNotificationSettingsWithoutAlerts(View content, final WSIAppNotificationSettings settings) {
        final CheckedTextView sbNotSwitcher =
                (CheckedTextView) content.findViewById(R.id.settings_other_sb_not_switch);
        sbNotSwitcher.setChecked(settings.useStatusBarNotification());
        sbNotSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbNotSwitcher.toggle();
                settings.setUseStatusBarNotification(sbNotSwitcher.isChecked());
            }
        });
    }

    private void initCopyright(final View content) {
        final View copyright = content.findViewById(R.id.settings_screen_other_settings_map_copyright);

        final BoatingAppSkinSettings skinSettings = mComponentsProvider.getSettingsManager().getSettings(
                BoatingAppSkinSettings.class);

        copyright.setVisibility(
                skinSettings.isDisplayCopyright() ? View.VISIBLE : View.GONE);
    }

    /**
     * The cast requires the view with this id to be a TextView.
     */
    private void initVersionInfo(final View content) {
        TextView t = (TextView) content
                .findViewById(R.id.settings_screen_other_settings_map_version_info);

        t.setText(getVersionInfo());

    }

    /**
     * Casting mWsiApp requires the application object to be a BoatingApp. A null or empty extended
     * version gives an empty string instead of a version_info template with no value filled in.
     */
    private String getVersionInfo() {
        final String version = ((BoatingApp) mWsiApp).getExtendedAppVersion();
        // Example: a non-empty version is substituted into the version_info format string through
        // String.format.
        return !TextUtils.isEmpty(version) ? String.format(getString(R.string.version_info), version) :  "";
    }

    /**
     * Wires the weather alert display mode group. The options are passed in the order CRITICAL
     * then ALL, along with the notification settings object and the view's context.
     */
    private void initNotificationModesSwitch(final View content) {
        final WSIRadioGroup radioGroup = (WSIRadioGroup) content
                .findViewById(R.id.settings_other_sb_alert_display_switch);

        List<WeatherAlertNotificationMode> notificationModes = new ArrayList<>();
        notificationModes.add(WeatherAlertNotificationMode.CRITICAL);
        notificationModes.add(WeatherAlertNotificationMode.ALL);

        mNotificationModesRadioGroupAdapter = new BoatingAppNotificationModesRadioGroupAdapterImpl(mComponentsProvider
                .getSettingsManager().getSettings(WSIAppNotificationSettings.class),
                content.getContext(), notificationModes);

        // The adapter is attached before the listener is registered, so the listener can always
        // reach a non-null adapter.
        radioGroup.setAdapter(mNotificationModesRadioGroupAdapter);

        radioGroup.setOnCheckedChangeListener(mNotificationModesSwitchListener);
    }

    /**
     * Wires the height group with the options FEET then METER and the shared measurement units
     * settings. Its listener writes the chosen unit back through setCurrentHeightUnits.
     */
    private void initHeightUnitsSwitch(final View content) {
        final WSIRadioGroup radioGroup = (WSIRadioGroup) content
                .findViewById(R.id.settings_other_switch_height);

        List<HeightUnit> heightUnits = new ArrayList<>();
        heightUnits.add(HeightUnit.FEET);
        heightUnits.add(HeightUnit.METER);

        mHeightUnitsRadioGroupAdapter = new BoatingAppHeightUnitsRadioGroupAdapterImpl(mComponentsProvider
                .getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class),
                content.getContext(), heightUnits);

        radioGroup.setAdapter(mHeightUnitsRadioGroupAdapter);

        radioGroup.setOnCheckedChangeListener(mHeightUnitsSwitchListener);
    }

    /**
     * Wires the pressure group with the options INCHES then MILLIBARS. It follows the same
     * adapter-then-listener order as the other unit groups.
     */
    private void initPressureUnitsSwitch(final View content) {
        final WSIRadioGroup radioGroup = (WSIRadioGroup) content
                .findViewById(R.id.settings_other_switch_pressure);

        List<PressureUnit> pressureUnits = new ArrayList<>();
        pressureUnits.add(PressureUnit.INCHES);
        pressureUnits.add(PressureUnit.MILLIBARS);

        mPressureUnitsRadioGroupAdapter = new BoatingAppPressureUnitsRadioGroupAdapterImpl(mComponentsProvider
                .getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class),
                content.getContext(), pressureUnits);

        radioGroup.setAdapter(mPressureUnitsRadioGroupAdapter);

        radioGroup.setOnCheckedChangeListener(mPressureUnitsSwitchListener);
    }

    /**
     * Wires the speed group with the options MPH then KPH, backed by the shared measurement units
     * settings.
     */
    private void initSpeedUnitsSwitch(final View content) {
        final WSIRadioGroup radioGroup = (WSIRadioGroup) content
                .findViewById(R.id.settings_other_switch_speed);

        List<SpeedUnit> speedUnits = new ArrayList<>();
        speedUnits.add(SpeedUnit.MPH);
        speedUnits.add(SpeedUnit.KPH);

        mSpeedUnitsRadioGroupAdapter = new BoatingAppSpeedUnitsRadioGroupAdapterImpl(mComponentsProvider
                .getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class),
                content.getContext(), speedUnits);

        radioGroup.setAdapter(mSpeedUnitsRadioGroupAdapter);

        radioGroup.setOnCheckedChangeListener(mSpeedUnitsSwitchListener);
    }

    /**
     * Wires the distance group with the options MILES then KM. Its adapter and the speed,
     * pressure, height and temperature adapters all get the same measurement units settings class.
     */
    private void initDistanceUnitsSwitch(final View content) {
        final WSIRadioGroup radioGroup = (WSIRadioGroup) content
                .findViewById(R.id.settings_other_switch_distance);

        List<DistanceUnit> distanceUnits = new ArrayList<>();
        distanceUnits.add(DistanceUnit.MILES);
        distanceUnits.add(DistanceUnit.KM);

        mDistanceUnitsRadioGroupAdapter = new BoatingAppDistanceUnitsRadioGroupAdapterImpl(mComponentsProvider
                .getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class),
                content.getContext(), distanceUnits);

        radioGroup.setAdapter(mDistanceUnitsRadioGroupAdapter);

        radioGroup.setOnCheckedChangeListener(mDistanceUnitsSwitchListener);
    }

    /**
     * Wires the temperature group with the options F then C. Its listener stores the chosen unit
     * through setCurrentTemperatureUnits.
     */
    private void initTemperatureUnitsSwitch(final View content) {
        final WSIRadioGroup radioGroup = (WSIRadioGroup) content
                .findViewById(R.id.settings_other_switch_temperature);

        List<TemperatureUnit> temperatureUnits = new ArrayList<>();
        temperatureUnits.add(TemperatureUnit.F);
        temperatureUnits.add(TemperatureUnit.C);

        mTemperatureUnitsRadioGroupAdapter = new BoatingAppTemperatureUnitsRadioGroupAdapterImpl(mComponentsProvider
                .getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class),
                content.getContext(), temperatureUnits);

        radioGroup.setAdapter(mTemperatureUnitsRadioGroupAdapter);

        radioGroup.setOnCheckedChangeListener(mTemperatureUnitsSwitchListener);
    }

    /**
     * When the gamification feature flag is off, nothing here is made visible, no adapter is
     * created and no listener is registered, so mGamificationRadioGroupAdapter stays null.
     */
    private void initGamificationSwitch(final View content) {
        final WSIAppGamificationSettings settings =
                mComponentsProvider.getSettingsManager().getSettings(WSIAppGamificationSettings.class);
        if (settings.isGamificationFeatureEnabled()) {
            content.findViewById(R.id.settings_other_gamification_toggle_container).setVisibility(View.VISIBLE);
            final TextView sectionLabel = (TextView) content
                    .findViewById(R.id.settings_other_gamification_section_label);
            sectionLabel.setVisibility(View.VISIBLE);
            // Both labels come from the current gamification type, so their text follows whatever
            // type the settings report at setup. It is not refreshed later on this screen.
            final WSIAppGamificationType curGamType = settings.getGamificationType();
            sectionLabel.setText(curGamType.getGamificationSettingsLabel());
            final TextView toggleLabel = (TextView) content.findViewById(R.id.settings_other_gamification_toggle_label);
            toggleLabel.setText(curGamType.getGamificationSettingsToggleLabel());
            final WSIRadioGroup radioGroup = (WSIRadioGroup) content
                    .findViewById(R.id.settings_other_gamification_toggle);

            // The options are Boolean TRUE then FALSE. The listener passes whichever Boolean the
            // adapter returns for the checked index straight to setGamificationEnabled.
            List<Boolean> options = new LinkedList<>();
            options.add(Boolean.TRUE);
            options.add(Boolean.FALSE);

            mGamificationRadioGroupAdapter = new BoatingAppGamificationRadioGroupAdapterImpl(settings,
                    content.getContext(), options);
            radioGroup.setAdapter(mGamificationRadioGroupAdapter);
            radioGroup.setOnCheckedChangeListener(mGamificationSwitchListener);
        }
    }
    
    /**
     * Fetches the gamification settings again on each change, converts the checked view id to a
     * position with getViewIndex, and saves the adapter's Boolean at that position. The cast holds
     * because this listener is only registered on a WSIRadioGroup.
     */
    private class GamificationSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final WSIAppGamificationSettings settings = mComponentsProvider.getSettingsManager()
                    .getSettings(WSIAppGamificationSettings.class);
            settings.setGamificationEnabled(mGamificationRadioGroupAdapter.getItem(
                            ((WSIRadioGroup) group).getViewIndex(checkedId)));
        }
    }

    /**
     * Stores the adapter's notification mode at the checked view's index as the weather alert
     * notification mode. The settings object is looked up again on each change instead of being
     * kept in a field.
     */
    private class NotificationModesSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final WSIAppNotificationSettings settings = mComponentsProvider.getSettingsManager()
                    .getSettings(WSIAppNotificationSettings.class);

            settings.setWeatherAlertNotificationMode(mNotificationModesRadioGroupAdapter.getItem(
                    ((WSIRadioGroup) group).getViewIndex(checkedId)));

        }
    }

    /**
     * Converts the checked id to an index and saves the distance unit the adapter returns for it.
     */
    private class DistanceUnitsSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final WSIMapMeasurementUnitsSettings settings = mComponentsProvider.getSettingsManager()
                    .getSettings(WSIMapMeasurementUnitsSettings.class);

            settings.setCurrentDistanceUnits(mDistanceUnitsRadioGroupAdapter.getItem(
                    ((WSIRadioGroup) group).getViewIndex(checkedId)));

        }
    }

    /**
     * Saves the height unit that the height adapter returns for the checked view's index.
     */
    private class HeightUnitsSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final WSIMapMeasurementUnitsSettings settings = mComponentsProvider.getSettingsManager()
                    .getSettings(WSIMapMeasurementUnitsSettings.class);

            settings.setCurrentHeightUnits(mHeightUnitsRadioGroupAdapter.getItem(
                    ((WSIRadioGroup) group).getViewIndex(checkedId)));
        }
    }

    /**
     * Saves the pressure unit that the pressure adapter returns for the checked view's index.
     */
    private class PressureUnitsSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final WSIMapMeasurementUnitsSettings settings = mComponentsProvider.getSettingsManager()
                    .getSettings(WSIMapMeasurementUnitsSettings.class);

            settings.setCurrentPressureUnits(mPressureUnitsRadioGroupAdapter.getItem(
                    ((WSIRadioGroup) group).getViewIndex(checkedId)));
        }
    }

    /**
     * Saves the speed unit that the speed adapter returns for the checked view's index.
     */
    private class SpeedUnitsSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            final WSIMapMeasurementUnitsSettings settings = mComponentsProvider.getSettingsManager()
                    .getSettings(WSIMapMeasurementUnitsSettings.class);

            settings.setCurrentSpeedUnits(mSpeedUnitsRadioGroupAdapter.getItem(
                    ((WSIRadioGroup) group).getViewIndex(checkedId)));

        }
    }

    /**
     * Saves the temperature unit that the temperature adapter returns for the checked view's
     * index, on the shared measurement units settings.
     */
    private class TemperatureUnitsSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            final WSIMapMeasurementUnitsSettings settings = mComponentsProvider.getSettingsManager()
                    .getSettings(WSIMapMeasurementUnitsSettings.class);

            settings.setCurrentTemperatureUnits(mTemperatureUnitsRadioGroupAdapter.getItem(
                    ((WSIRadioGroup) group).getViewIndex(checkedId)));

        }
    }
}
