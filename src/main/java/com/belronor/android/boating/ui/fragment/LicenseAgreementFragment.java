/*
 * Gates the rest of the first run on the user accepting a licence shown in a web view.
 * initializeContent reads the default preferences and the key string and wires the accept and
 * decline buttons, so it must run before onStart, which reads both. Each start either navigates
 * straight on when the stored flag is true, or loads the licence file into the web view if nothing
 * is loaded yet. Accepting stores the flag before navigating, so the check in onStart finds it on
 * the next start.
 */
package com.belronor.android.boating.ui.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.intellicast.R;

/**
 * Licence agreement, the first screen of the init screen (destination 1010). The licence text is
 * the file named by string license_agreement_file, shown in a web view. Accepting it is kept under
 * preference license_agreement_key and leads to the first run location selection (1011); once
 * accepted, later starts pass this screen at once. Declining closes the application without
 * keeping anything, so the licence is asked for again on the next start.
 */
public class LicenseAgreementFragment extends BoatingAppFragment {

    /**
     * Shared by onStart and the accept listener; both reach it only after initializeContent has
     * set it.
     */
    private SharedPreferences mPrefs;

    private String mLicenseAgreementKey;

    private WebView mAgreementView;

    private final View.OnClickListener mOnAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "license agreement accepted");
            }
            // commit writes synchronously and returns false when the write fails; the failure is
            // only logged in debug builds and navigation still goes ahead, so the licence may be
            // asked for again on the next start.
            if (!mPrefs.edit().putBoolean(mLicenseAgreementKey, true).commit() && AppConfigInfo.DEBUG) {
                Log.e(mTag, "failed to save license agreement state");
            }
            showNextScreen();
        }
    };

    private final View.OnClickListener mOnDeclineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "license agreement declined");
            }
            // Nothing is written, so isLicenseAgreementAccepted still returns false on the next
            // start.
            getActivity().finish();
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_license_agreement;
    }

    @Override
    protected int getScreenId() {
        return 1010;
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        // the licence is not a screen reported to analytics
        return null;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        // The key comes from the framework's resources rather than this app's R, while the licence
        // file name is read the same way in onStart.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mWsiApp);
        mLicenseAgreementKey = mWsiApp.getString(
                com.belronor.android.framework.app.R.string.license_agreement_key);

        mAgreementView = (WebView) content.findViewById(R.id.agreement_content_web_view);
        content.findViewById(R.id.license_agreement_accept_btn).setOnClickListener(mOnAcceptClickListener);
        content.findViewById(R.id.license_agreement_decline_btn).setOnClickListener(mOnDeclineClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, not only the first, so returning to this screen after accepting
        // moves straight on to 1011.
        if (isLicenseAgreementAccepted()) {
            showNextScreen();
        } else if (mAgreementView.getUrl() == null) {
            mAgreementView.loadUrl(mWsiApp.getString(
                    com.belronor.android.framework.app.R.string.license_agreement_file));
        }
    }

    /**
     * @return true once the user has accepted the licence
     */
    private boolean isLicenseAgreementAccepted() {
        return mPrefs.getBoolean(mLicenseAgreementKey, false);
    }

    private void showNextScreen() {
        mComponentsProvider.getNavigator().navigateTo(1011);
    }

    @Override
    protected boolean triggerAnalyticPageView() {
        // No page view is triggered, in line with getScreenDetails returning null.
        return false;
    }
}
