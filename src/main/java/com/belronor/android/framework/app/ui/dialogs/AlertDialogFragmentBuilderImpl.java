/*
 * Collects alert dialog settings through chained setters and hands them to a new fragment.
 * createDialogFragment makes an AlertDialogFragment with the navigator and id kept by the base
 * builder. applyDialogSettings first applies the base settings, then copies every field here into
 * the fragment's package-private setters, unset ones included. Unset values travel as -1 or null,
 * and the fragment skips them when it builds its parts.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

class AlertDialogFragmentBuilderImpl extends AbstractDialogFragmentBuilder implements AlertDialogFragmentBuilder{

    /**
     * These use the same -1 and null markers as the fragment's fields, so values copy over
     * unchanged.
     */
    private int mIconResId = -1;
    private int mTitleTextResId = -1;
    private int mMessageTextResId = -1;
    private int mPositiveButtonTextResId = -1;
    private int mNegativeButtonTextResId = -1;
    private int mNeutralButtonTextResId = -1;
    
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mNeutralButtonText;
    private String mTitleText;
    private String mMessageText;

    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    private View.OnClickListener mNeutralButtonListener;

    private View mCustomView;

    AlertDialogFragmentBuilderImpl(Context context, Navigator navigator, final int dialogId) {
        super(context, navigator, dialogId);
    }

    /**
     * The int and string variants of a button share one listener field, so calling the id variant
     * with listener a and then the string variant with listener b keeps both texts and listener b.
     */
    @Override
    public AlertDialogFragmentBuilder setPositiveButton(int textId, final View.OnClickListener listener) {
        mPositiveButtonTextResId = textId;
        mPositiveButtonListener = listener;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setNegativeButton(int textId, final View.OnClickListener listener) {
        mNegativeButtonTextResId = textId;
        mNegativeButtonListener = listener;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setNeutralButton(int textId, final View.OnClickListener listener) {
        mNeutralButtonTextResId = textId;
        mNeutralButtonListener = listener;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setNeutralButton(String text, final View.OnClickListener listener) {
        mNeutralButtonText = text;
        mNeutralButtonListener = listener;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setCustomView(View view) {
        mCustomView = view;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setTitle(int titleTextResId) {
        mTitleTextResId = titleTextResId;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setTitle(String titleText) {
        mTitleText = titleText;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setMessage(String messageText) {
        mMessageText = messageText;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setMessage(int messageTextResId) {
        mMessageTextResId = messageTextResId;
        return this;
    }

    @Override
    public AlertDialogFragmentBuilder setIcon(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    @Override
    public boolean isAlertDialogFragmentBuilder() {
        return true;
    }

    @Override
    public AlertDialogFragmentBuilder asAlertDialogFragmentBuilder() {
        return this;
    }

    @Override
    protected void applyDialogSettings(AbstractDialogFragment dialogFragment) {
        super.applyDialogSettings(dialogFragment);
        // This relies on createDialogFragment having returned an AlertDialogFragment.
        AlertDialogFragment f = dialogFragment.asAlertDialogFragment();
        // Both variants are passed for each button with the same listener; the fragment keeps both
        // texts side by side and shows a non-null string in place of the id.
        f.setPositiveButton(mPositiveButtonTextResId, mPositiveButtonListener);
        f.setNegativeButton(mNegativeButtonTextResId, mNegativeButtonListener);
        f.setNeutralButton(mNeutralButtonTextResId, mNeutralButtonListener);

        f.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
        f.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
        f.setNeutralButton(mNeutralButtonText, mNeutralButtonListener);

        f.setCustomView(mCustomView);
        // Title and message are sent both as id and as string; the fragment applies the string
        // last, so a non-null string overrides the id.
        f.setTitle(mTitleTextResId);
        f.setTitle(mTitleText);
        f.setMessage(mMessageTextResId);
        f.setMessage(mMessageText);
        f.setIcon(mIconResId);
    }

    @Override
    protected AbstractDialogFragment createDialogFragment() {
        // mNavigator and mId come from the base builder's constructor arguments.
        return new AlertDialogFragment(mNavigator, mId);
    }
}
