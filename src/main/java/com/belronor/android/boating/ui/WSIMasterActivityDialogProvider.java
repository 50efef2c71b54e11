/*
 * Keeps one shared instance that registers, with the app's navigator, a builder for the "failed to
 * get weather info" alert under dialog id 10003 for a given master activity. getInstance creates
 * the instance on first use and rebinds the app and components provider on every call.
 * freeInstance drops those references and the instance itself. The dialog's retry button forces a
 * weather refresh for the current location; its cancel button has no listener.
 */
package com.belronor.android.boating.ui;

import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.intellicast.R;

public class WSIMasterActivityDialogProvider {
    
    private WSIApp mApp;
    private WSIAppComponentsProvider mComponentsProvider;
    
    private static WSIMasterActivityDialogProvider mInstance;
    
    
    
    private WSIMasterActivityDialogProvider() {};
    
    /**
     * Each call overwrites the stored app and provider, so the references from the most recent
     * caller are the ones later methods use.
     */
    public static WSIMasterActivityDialogProvider getInstance(WSIApp context, 
                                                              WSIAppComponentsProvider componentsProvider) {        
        if (mInstance == null) {
            mInstance = new WSIMasterActivityDialogProvider();            
        }
        mInstance.mApp = context;
        mInstance.mComponentsProvider = componentsProvider;
        
        return mInstance;
    }
    
    /**
     * After this, the next getInstance call builds a fresh instance; initDialogFragmentBuilders
     * must only run while app and provider are set, since both are dereferenced.
     */
    public static void freeInstance() {
        if (mInstance != null) {
            mInstance.mApp = null;
            mInstance.mComponentsProvider = null;            
            mInstance = null;
        }
    }    
    
    
    /**
     * Reads the navigator from the components provider at call time and registers the builder
     * under id 10003, the same id the builder itself was created with, scoped to masterActivityId.
     */
    public void initDialogFragmentBuilders(int masterActivityId) {
        final Navigator navigator = mComponentsProvider.getNavigator();        
        
        final DialogFragmentBuilder weatherInfoUpdateFailedDialogBuilder = 
                createWeatherInfoUpdateFailedDialogBuilder(navigator);               
        navigator.addDialogBuilder(weatherInfoUpdateFailedDialogBuilder, 
                10003,
                masterActivityId);                        
    }
        
    private DialogFragmentBuilder createWeatherInfoUpdateFailedDialogBuilder(Navigator navigator) {
        final AlertDialogFragmentBuilder weatherInfoUpdateFailedDialogBuilder
                  = DialogBuildersFactory.createAlertDialogFragmentBuilder(mApp, 
                      navigator, 10003);
        weatherInfoUpdateFailedDialogBuilder.setMessage(R.string.failed_get_weather_info_mes);
        // Cancelable lets the user dismiss the dialog without choosing retry or cancel.
        weatherInfoUpdateFailedDialogBuilder.setCancelable(true);            
        weatherInfoUpdateFailedDialogBuilder.setPositiveButton(com.belronor.android.framework.R.string.button_retry,
                mWeatherInfoUpdateFailedDialogOnPositiveBtnClickListener);
        weatherInfoUpdateFailedDialogBuilder.setNegativeButton(com.belronor.android.framework.R.string.button_cancel, null);  
        return weatherInfoUpdateFailedDialogBuilder;
    }

    /**
     * The listener reads mApp when clicked, not when built, so it uses whichever app the shared
     * instance holds at that moment.
     */
    private final View.OnClickListener mWeatherInfoUpdateFailedDialogOnPositiveBtnClickListener = 
                new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                mApp.getDataLayerAccessor().getWeatherDataProvider().forceUpdateForCurrentLocation();
            }
        };
}
