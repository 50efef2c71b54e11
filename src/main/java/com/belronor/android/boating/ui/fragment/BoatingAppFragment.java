package com.belronor.android.boating.ui.fragment;

import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;

/**
 * Base of the boating app's screens; the hosting activity is a boating components provider.
 */
public abstract class BoatingAppFragment extends WSIAppFragment {
}
