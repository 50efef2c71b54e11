/*
 * Builder that records a check listener and creates WarningDialogFragment instances.
 * applyDialogSettings applies the base settings first, then hands the listener to the new
 * fragment, which needs it before initComponents wires up the check.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

class WarningDialogFragmentBuilderImpl extends AlertDialogFragmentBuilderImpl implements WarningDialogFragmentBuilder {

    private View.OnClickListener mCheckBoxListener;

    WarningDialogFragmentBuilderImpl(Context context, Navigator navigator, final int dialogId) {
        super(context, navigator, dialogId);
    }

    @Override
    public WarningDialogFragmentBuilder setCheckBoxListener(View.OnClickListener listener) {
        mCheckBoxListener = listener;
        return this;
    }

    @Override
    public boolean isWarningDialogFragmentBuilder() {
        return true;
    }

    @Override
    public WarningDialogFragmentBuilder asWarningDialogFragmentBuilder() {
        return this;
    }

    @Override
    protected void applyDialogSettings(AbstractDialogFragment dialogFragment) {
        super.applyDialogSettings(dialogFragment);
        // The cast succeeds because createDialogFragment here returns a WarningDialogFragment. A
        // null listener is passed on as is.
        dialogFragment.asWarningDialogFragment().setCheckBoxListener(mCheckBoxListener);
    }

    @Override
    protected AbstractDialogFragment createDialogFragment() {
        return new WarningDialogFragment(mNavigator, mId);
    }
}
