/*
 * Shows the init-screen layout and, each time the activity starts, asks its navigator to open
 * destination 1010, the init screen fragment, with the activity result preset to cancelled. The
 * navigator this activity supplies is an InitScreenNavigator bound to it. onNewIntent copies the
 * new intent's action onto the stored intent, so later reads of getIntent().getAction(), such as
 * the debug log in onStart, see the latest action.
 */
package com.belronor.android.boating.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belronor.android.boating.ui.navigation.InitScreenNavigator;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.intellicast.R;

public class SplashScreen extends BoatingAppFragmentActivity {
    
	private static final String TAG = SplashScreen.class.getSimpleName();
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_screen);
    }
    
    @Override
    protected void onStart() {
        String action = getIntent().getAction();
        if (AppConfigInfo.DEBUG) {        
            Log.d(TAG, "onStart :: action = " + action);        
        }
        super.onStart();        
        // Presets the result to cancelled, so a caller that started this screen for a result gets
        // RESULT_CANCELED unless something sets another result later.
        setResult(Activity.RESULT_CANCELED);
        // open the init screen fragment
        mNavigator.navigateTo(1010);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.init_screen;
    }
    
    @Override
    protected Navigator createNavigator() {
        return new InitScreenNavigator(this);
    }

    @Override
    public int getScreenId() {
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Only the action is copied onto the stored intent; its extras and data stay those of the
        // first launch.
        getIntent().setAction(action);
    }
}
