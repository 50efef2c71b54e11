package com.belronor.android.framework.app.ui.dialogs;

import android.content.DialogInterface;

/**
 * Common builder contract; the is/as pairs let callers narrow to a subtype without a cast.
 */
public interface DialogFragmentBuilder {

    /**
     * Set listener, that will be called on dialog back button pressing.
     *
     * @param listener BackButtonListener to set
     * @return This builder
     */
    DialogFragmentBuilder setBackButtonListener(BackButtonListener listener);

    /**
     * Set listener, that will be called on dialog cancel.
     *
     * @param listener OnDialogCanceledListener to set
     * @return This builder
     */
    DialogFragmentBuilder setOnDialogCanceledListener(OnDialogCanceledListener listener);

    /**
     * @seeAlso {@link DialogFragment#setCancelable(boolean)}
     * @return This builder
     */
    DialogFragmentBuilder setCancelable(boolean allow);

    /**
     * @see DialogInterface.OnShowListener
     * @see Dialog#setOnShowListener(DialogInterface.OnShowListener)
     * @param listener OnShowListener to set
     * @return This builder
     */
    DialogFragmentBuilder setOnShowListener(DialogInterface.OnShowListener listener);

    /**
     * @see DialogInterface.OnDismissListener
     * @see Dialog#setOnDismissListener(DialogInterface.OnDismissListener)
     * @param listener OnDismissListener to set
     * @return This builder
     */
    DialogFragmentBuilder setOnDismissListener(DialogInterface.OnDismissListener listener);

    /**
     * Creates WSIDialogFragment instance, that configured via current builder
     *
     * @return Newly WSIDialogFragment instance
     */
    WSIDialogFragment build();

    /**
     * Use this method to check if builder is instance of {@link AlertDialogFragmentBuilder}
     *
     * @return true if is {@link AlertDialogFragmentBuilder} instance
     */
    boolean isAlertDialogFragmentBuilder();

    /**
     * Use this method to get {@link AlertDialogFragmentBuilder} instance, if builder is instance of {@link AlertDialogFragmentBuilder}. Otherwise - result is undefined.
     * NOTE: Invoke this method ONLY after {@link DialogFragmentBuilder#isAlertDialogFragmentBuilder()} returns true
     *
     * @return {@link AlertDialogFragmentBuilder} instance or undefined in case of different type
     * @see DialogFragmentBuilder#isAlertDialogFragmentBuilder
     */
    AlertDialogFragmentBuilder asAlertDialogFragmentBuilder();

    /**
     * Use this method to check if builder is instance of {@link ListDialogFragmentBuilder}
     *
     * @return true if is {@link ListDialogFragmentBuilder} instance
     */
    boolean isListDialogFragmentBuilder();

    /**
     * Use this method to get {@link ListDialogFragmentBuilder} instance, if builder is instance of {@link ListDialogFragmentBuilder}. Otherwise - result is undefined.
     * NOTE: Invoke this method ONLY after {@link DialogFragmentBuilder#isListDialogFragmentBuilder()} returns true
     *
     * @return {@link ListDialogFragmentBuilder} instance or undefined in case of different type
     * @see DialogFragmentBuilder#isListDialogFragmentBuilder
     */
    ListDialogFragmentBuilder asListDialogFragmentBuilder();

    /**
     * Use this method to check if builder is instance of {@link ProgressDialogFragmentBuilder}
     *
     * @return true if is {@link ProgressDialogFragmentBuilder} instance
     */
    boolean isProgressDialogFragmentBuilder();

    /**
     * Use this method to get {@link ProgressDialogFragmentBuilder} instance, if builder is instance of {@link ProgressDialogFragmentBuilder}. Otherwise - result is undefined.
     * NOTE: Invoke this method ONLY after {@link DialogFragmentBuilder#isProgressDialogFragmentBuilder()} returns true
     *
     * @return {@link ProgressDialogFragmentBuilder} instance or undefined in case of different type
     * @see DialogFragmentBuilder#isProgressDialogFragmentBuilder
     */
    ProgressDialogFragmentBuilder asProgressDialogFragmentBuilder();

    /**
     * Use this method to check if builder is instance of {@link WarningDialogFragmentBuilder}
     *
     * @return true if is {@link WarningDialogFragmentBuilder} instance
     */
    boolean isWarningDialogFragmentBuilder();

    /**
     * Use this method to get {@link WarningDialogFragmentBuilder} instance, if builder is instance of {@link WarningDialogFragmentBuilder}. Otherwise - result is undefined.
     * NOTE: Invoke this method ONLY after {@link DialogFragmentBuilder#isWarningDialogFragmentBuilder()} returns true
     *
     * @return {@link WarningDialogFragmentBuilder} instance or undefined in case of different type
     * @see DialogFragmentBuilder#isWarningDialogFragmentBuilder
     */
    WarningDialogFragmentBuilder asWarningDialogFragmentBuilder();

    /**
     * Listener to allow client catch back button pressing
     */
    public interface BackButtonListener {

        /**
         * Implement this method if you need to catch back button pressing
         *
         * @return true if consume event, false in case of bubble
         */
        boolean onBackButton();
    }

    /**
     * Listener notified when the dialog is canceled rather than dismissed by a button.
     */
    public interface OnDialogCanceledListener {

        /**
         * Called if dialog canceled
         */
        public void onDialogCanceled();

    }

}
