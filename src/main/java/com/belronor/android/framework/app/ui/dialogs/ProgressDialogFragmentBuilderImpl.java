/*
 * Stores the progress dialog settings and, when the dialog is built, turns them into a spinner or
 * horizontal fragment. applyDialogSettings then copies every stored value into that fragment. The
 * fragment itself decides which values take effect: a message resource id other than -1 beats the
 * string, and a button id of -1 leaves the button unwired.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

class ProgressDialogFragmentBuilderImpl extends AbstractDialogFragmentBuilder implements
        ProgressDialogFragmentBuilder {

    private int mProgressBarStyle = 0;
    /**
     * -1 marks an unset id. The fragment tests for exactly this value.
     */
    private int mMessageTextResId = -1;
    private String mMessageTextResText;
    /**
     * -1 means no cancel button text, so the fragment attaches no click handler.
     */
    private int mButtonTextResId = -1;
    private View.OnClickListener mButtonClickListener;

    ProgressDialogFragmentBuilderImpl(Context context, Navigator navigator, int id) {
        super(context, navigator, id);
    }

    @Override
    public ProgressDialogFragmentBuilderImpl setMessage(int messageTextResId) {
        mMessageTextResId = messageTextResId;
        return this;
    }

    @Override
    public ProgressDialogFragmentBuilder setCancelBtn(int titleTextResId,
            View.OnClickListener listener) {
        mButtonTextResId = titleTextResId;
        mButtonClickListener = listener;
        return this;
    }

    @Override
    public ProgressDialogFragmentBuilder setMessage(String messageText) {
        mMessageTextResText = messageText;
        return this;
    }

    @Override
    public ProgressDialogFragmentBuilder setStyle(int style) {
        mProgressBarStyle = style;
        return this;
    }

    @Override
    public boolean isProgressDialogFragmentBuilder() {
        return true;
    }

    @Override
    public ProgressDialogFragmentBuilder asProgressDialogFragmentBuilder() {
        return this;
    }

    @Override
    protected void applyDialogSettings(AbstractDialogFragment dialogFragment) {
        super.applyDialogSettings(dialogFragment);

        ProgressDialogFragment progressDialogFragment = dialogFragment.asProgressDialogFragment();
        // Both message forms are always passed on. For example, with id -1 and text "Loading", the
        // fragment shows "Loading". With a real id, the text is ignored.
        progressDialogFragment.setMessage(mMessageTextResId);
        progressDialogFragment.setMessage(mMessageTextResText);
        // Passed even when unset. The fragment checks for -1 before wiring the button.
        progressDialogFragment.setCancelBtn(mButtonTextResId, mButtonClickListener);
    }

    protected AbstractDialogFragment createDialogFragment() {
        // style 0 is the spinner, anything else the horizontal bar
        return 0 == mProgressBarStyle ? new SpinnerProgressDialogFragment(
                mNavigator, mId) : new HorizontalProgressDialogFragment(mNavigator, mId);
    }
}
