/*
 * Binds the alerts of the latest WeatherInfo to the alert ListView and shows a "no active alerts"
 * message naming the current location when there are none. updateView rebuilds the inner
 * ArrayAdapter's contents on every update. Tapping a row opens details destination 1001 with the
 * alert in a bundle. Before that, it sends an acknowledgement intent when the tapped row is the
 * top one, the current location is home, and the alert differs from the acknowledged one. Each row
 * shows the uppercased alert text, a severity icon looked up by resource name and a validity range
 * formatted in 12- or 24-hour style.
 */
package com.belronor.android.boating.ui.adapter.alert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.utils.BoatingAppUtilConstants;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.AlertType;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.intellicast.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertsListWeatherAdapter extends WeatherViewAdapter {
    protected static final String TAG = AlertsListWeatherAdapter.class.getSimpleName();
    /**
     * Shown by the ListView whenever the adapter has no rows; its text is set only in updateView.
     */
    private TextView mEmptyView;
    private LocationManager mLocationManager;
    private AlertAdapter mAdapter;
    private BoatingApp mBoatingApp;
    private Navigator mNavigator;
    
    public AlertsListWeatherAdapter(View content, Navigator navigator, LocationManager locationManager, 
            BoatingApp boatingApp) {
        mLocationManager = locationManager;
        mBoatingApp = boatingApp;
        mNavigator = navigator;
        
        // The content view must contain both android.R.id.empty and R.id.alert_list, since the
        // casts and later calls rely on them.
        mEmptyView = (TextView) content.findViewById(android.R.id.empty);
        init((ListView) content.findViewById(R.id.alert_list));
    }
    
    private void init(final ListView alertsListView) {
        alertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position,
                long id) {
                
            	 final WeatherAlert alert = (WeatherAlert)alertsListView.getItemAtPosition(position);                	

                 // send mAcknowledgedAlert intent if first position
                 if (
                     (position == 0) && mLocationManager.isHomeLocation(mLocationManager.getCurrentLocation()) &&
                     (!alert.equals(mBoatingApp.getAcknowledgedAlert())) ) {
                     // Reached only for position 0 at the home location with an alert not equal to
                     // the acknowledged one; lower rows, or any row elsewhere, skip straight to
                     // opening details.
                     mBoatingApp.sendAlertAcknowledgementIntent();
                 }                     
                 // start details screen        
                 Bundle b = new Bundle(1);
                 // The details screen must read the alert under this exact key; putParcelable
                 // needs WeatherAlert to be Parcelable.
                 b.putParcelable("alert_details_alert", alert);                         
                 mNavigator.navigateTo(1001, b);
            }
        });
        
        mAdapter = new AlertAdapter(mBoatingApp);        
        alertsListView.setAdapter(mAdapter);
        // With an empty view set, the ListView hides itself and shows mEmptyView whenever the
        // adapter holds no items.
        alertsListView.setEmptyView(mEmptyView);
    }

    /**
     * Rebuilds the list from scratch on each weather update: old rows are cleared and an open details
     * screen with them is closed, then the new alerts are added.
     */
    @Override
    protected void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        // A null WeatherInfo is treated the same as a list with no alerts.
        List<WeatherAlert> alerts = null;
        if (weatherInfo != null) {
            alerts = weatherInfo.getWeatherAlerts();
        }
        // The same adapter is reused across updates, so old rows must be cleared first or they
        // would pile up with the new ones.
        if (!mAdapter.isEmpty()) {
            mAdapter.clear();

            // close the alert details screen if it is shown (a list filled the first time comes on
            // under details opened with it, as from the alert notification, and leaves them)
            if (mNavigator.isDestinationActive(1001)) {
                mNavigator.popBackStack();
            }
        }

        if (alerts == null || alerts.isEmpty()) {
            // The message is set only in the empty case; when alerts exist, the list covers it and
            // the empty view stays hidden.
            mEmptyView.setText(getNoAlertsString());
        }
        else {
            for (WeatherAlert alert : alerts) {
                mAdapter.add(alert);
            }
        }
    }

    private String getNoAlertsString() {
        String alertedLocDesc; //alert location name.
        Location currentLocation = mLocationManager.getCurrentLocation();
        // With no current location, the placeholder in the message is filled with an empty string
        // instead of failing.
        alertedLocDesc = currentLocation != null ? currentLocation.getShortDescription() : "";

        return MessageFormat.format(
            mBoatingApp.getString(R.string.no_active_alerts_positioned_text),
            alertedLocDesc);
    }
    
    /**
     * The super constructor makes ArrayAdapter inflate alert_list_item and put each item's
     * toString into alert_description_text; getView then overwrites that text in uppercase.
     */
    class AlertAdapter extends ArrayAdapter<WeatherAlert> {

        public AlertAdapter(Context context) {
            super(context, R.layout.alert_list_item, R.id.alert_description_text, new ArrayList<WeatherAlert>());               
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {            
            final WeatherAlert alert = getItem(position);
            
            // super.getView inflates a row or reuses convertView; the cast requires the item
            // layout's root to be a LinearLayout.
            LinearLayout itemView = (LinearLayout) super.getView(position, convertView, parent);                           
            
            // set alert description
            final TextView itemDescription = (TextView) itemView.findViewById(R.id.alert_description_text);
            itemDescription.setText(alert.toString().toUpperCase());
            
            final ImageView alertChoiceIcon = (ImageView) itemView.findViewById(R.id.alert_choice_icon);
            setAlertIcon(alert.getType(), alertChoiceIcon);
            
            // set validity
            final TextView validityTextView = (TextView) itemView.findViewById(R.id.alert_validity_text);
            // A formatter is built per row; chooseFormat picks between the plain and _h24 patterns
            // using the app's context.
            SimpleDateFormat formatter = new SimpleDateFormat(DateTimeHelper.chooseFormat(
                    R.string.alerts_actual_time_pattern,
                    R.string.alerts_actual_time_pattern_h24, mBoatingApp));
            // Start time fills the first placeholder and end time the second; either one missing
            // shows NO_DATA instead of a date.
            String validityText = MessageFormat.format(
                    getContext().getString(R.string.alert_validity_positioned_text),
                    formatActualDateTime(alert.getStartTime(), formatter), 
                    formatActualDateTime(alert.getEndTime(), formatter));
            validityTextView.setText(validityText);
            
            return itemView;
        }        

        /**
         * The drawable name is "alert_choice_" plus the severity string; if no drawable is found
         * or the view is absent, the icon is left unchanged.
         */
        private void setAlertIcon(AlertType severity, ImageView alertIconView) {
            if (alertIconView != null) {
                final Drawable alertWindowDrawable =
                    ResourceUtils.getResourceDrawable("alert_choice_" + severity.getStrSeverity(), getContext());
                if (alertWindowDrawable != null) {
                    alertIconView.setImageDrawable(alertWindowDrawable);
                }
            }
        }
        /**
         * No time zone is set on the formatter here, so dates print in the formatter's default
         * zone.
         */
        protected String formatActualDateTime(Date dateTime,
                SimpleDateFormat formatter) {
            return (dateTime == null) ? BoatingAppUtilConstants.NO_DATA : formatter.format(dateTime);
        }
    }
}
