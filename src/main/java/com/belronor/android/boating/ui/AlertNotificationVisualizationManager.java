/*
 * Keeps a list of navigation item indicators and updates all of them together from the latest
 * alert list. An empty or null list hides every indicator. Otherwise the type of the first alert
 * picks a drawable named from its severity, and every indicator shows it, or hides when no such
 * drawable exists. Indicators must be registered with addNavigationItemIndicator before an update
 * to be affected.
 */
package com.belronor.android.boating.ui;

import android.content.Context;

import com.belronor.android.boating.ui.widget.NavigationItemIndicator;
import com.belronor.android.framework.app.weather.AlertType;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertNotificationVisualizationManager {

    /**
     * Indicators are never removed, and adding the same one twice makes it update twice.
     */
    private List<NavigationItemIndicator> alertTabIndicators = new ArrayList<NavigationItemIndicator>();
    private AlertType curAlertType;

    public void addNavigationItemIndicator(NavigationItemIndicator navigationItemIndicator) {
        alertTabIndicators.add(navigationItemIndicator);
    }

    public void onAlertInfoUpdated(List<WeatherAlert> alerts, Context context) {
        // Hiding leaves curAlertType at its previous value; it changes only when alerts are
        // present.
        if (alerts == null || alerts.isEmpty()) {
            for(NavigationItemIndicator itemIndicator: alertTabIndicators) {
                itemIndicator.hideIndicator();
            }
            
        } else {
            // Only the first alert in the list decides the icon; the rest are ignored.
            curAlertType = alerts.get(0).getType();

            setAlertIcon(curAlertType, context);
        }
    }

    private void setAlertIcon(AlertType severity, Context context) {
        // The resource name is "alert_" plus the severity string; the last argument, 0, is
        // returned when no drawable matches that name.
        final int alertImageRes = ResourceUtils.getDrawableResourceId("alert_" + severity
                                                                        .getStrSeverity(),
                                                                        context,
                                                                        0);
            for(NavigationItemIndicator itemIndicator: alertTabIndicators) {
                // A lookup result of 0 means no drawable was found, so each indicator is hidden
                // rather than set to an invalid resource.
                if (alertImageRes != 0) {
                    itemIndicator.setIndicator(alertImageRes);
                } else {
                    itemIndicator.hideIndicator();
                }
            }
    }
}
