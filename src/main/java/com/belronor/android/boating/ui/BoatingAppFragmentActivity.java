/*
 * Serves as the shared base for this app's fragment activities. It exposes the inherited settings
 * manager through a public override and, when processing the launch intent, reports a widget
 * launch to the gamification provider.
 */
package com.belronor.android.boating.ui;

import android.content.Intent;

import com.belronor.android.boating.utils.BoatingAppComponentsProvider;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;

public abstract class BoatingAppFragmentActivity extends WSIAppFragmentActivity 
                                                implements BoatingAppComponentsProvider{

    /**
     * Just returns the inherited settings manager, with no behaviour of its own.
     */
    @Override
    public WSIAppSettingsManager getSettingsManager() {
        return super.getSettingsManager();
    }

    @Override
    protected void processLaunchIntent() {
        // A null intent or a missing extra reports nothing, because the extra defaults to false.
        Intent intent = getIntent();
        if(intent!=null){
            if(intent.getBooleanExtra("application_launch_from_widget", false)){
                mWsiApp.getGamificationProvider().onAction(WSIGamificationAction.LAUNCHING_FROM_WIDGET);
            }
        }
        
        
    }
  
}
