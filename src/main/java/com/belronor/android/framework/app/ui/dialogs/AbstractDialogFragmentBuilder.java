package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/*
 * Abstract builder for all dialog fragment buildes
 */

abstract class AbstractDialogFragmentBuilder implements DialogFragmentBuilder {
    protected Navigator mNavigator;
    protected Context mContext;
    protected int mId;

    private DialogInterface.OnShowListener mOnShowListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private OnDialogCanceledListener mOnDialogCancelListener;
    private BackButtonListener mBackButtonListener;
    /**
     * Java initializes this to false, so a dialog is not cancelable unless setCancelable(true) is
     * called.
     */
    private boolean mCancelable;

    /**
     * An id of -1 counts as unset and makes build() throw.
     */
    AbstractDialogFragmentBuilder(Context context, Navigator navigator, int mId) {
        this.mContext = context;
        this.mNavigator = navigator;
        this.mId = mId;
    }

    @Override
    public final WSIDialogFragment build() {
        // build() is final, so this create-then-configure order always holds. Each call returns a
        // new fragment with the same settings.
        AbstractDialogFragment dialogFragment = createDialogFragment();
        applyDialogSettings(dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragmentBuilder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.mOnShowListener = onShowListener;
        return this;
    }

    @Override
    public DialogFragmentBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
        return this;
    }

    @Override
    public DialogFragmentBuilder setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    @Override
    public DialogFragmentBuilder setOnDialogCanceledListener(OnDialogCanceledListener onDialogCancelListener) {
        this.mOnDialogCancelListener = onDialogCancelListener;
        return this;
    }

    @Override
    public DialogFragmentBuilder setBackButtonListener(BackButtonListener backButtonListener){
        this.mBackButtonListener = backButtonListener;
        return this;
    }

    @Override
    public boolean isAlertDialogFragmentBuilder(){
        return false;
    }

    @Override
    public boolean isProgressDialogFragmentBuilder(){
        return false;
    }

    @Override
    public boolean isListDialogFragmentBuilder(){
        return false;
    }

    @Override
    public boolean isWarningDialogFragmentBuilder(){
        return false;
    }

    @Override
    public AlertDialogFragmentBuilder asAlertDialogFragmentBuilder() {
        throw new UnsupportedOperationException("Can't cast " + this +
                                                " instance to AlertDialogFragmentBuilder.");

    }

    @Override
    public ProgressDialogFragmentBuilder asProgressDialogFragmentBuilder() {
        throw new UnsupportedOperationException("Can't cast " + this +
                                                " instance to ProgressDialogFragmentBuilder.");
    }

    @Override
    public ListDialogFragmentBuilder asListDialogFragmentBuilder() {
        throw new UnsupportedOperationException("Can't cast " + this +
                                                " instance to ListDialogFragmentBuilder.");
    }

    @Override
    public WarningDialogFragmentBuilder asWarningDialogFragmentBuilder() {
        throw new UnsupportedOperationException("Can't cast " + this +
                                                " instance to WarningDialogFragmentBuilder.");
    }

    protected void applyDialogSettings(AbstractDialogFragment dialogFragment) {

        // Controls whether the fragment's dialog can be cancelled. A cancel then reaches onCancel,
        // which notifies the listener and dismisses through the navigator.
        dialogFragment.setCancelable(mCancelable);
        dialogFragment.setOnCancelListener(mOnDialogCancelListener);
        dialogFragment.setOnShowListener(mOnShowListener);
        dialogFragment.setOnDismissListener(mOnDismissListener);
        dialogFragment.setBackButtonListener(mBackButtonListener);

        // The check runs after the settings are copied. On failure the configured fragment is
        // thrown away rather than returned. For example, an id of 5 with a navigator passes, while
        // an id of -1 or a null navigator throws.
        if (-1 == mId || mNavigator == null) {
            throw new IllegalStateException("DialogFragment can't be created without dialog id, " +
                    "screen id and navigator. Check whether " +
                    "use initialize these parameters");
        }
    }

    /**
     * Subclasses return their own fragment type here. A subclass that overrides
     * applyDialogSettings must call super to keep the copying and the id/navigator check.
     */
    protected abstract AbstractDialogFragment createDialogFragment();
}
