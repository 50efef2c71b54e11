package com.belronor.android.framework.app.ui.dialogs;

import android.view.View;

/**
 * Builder for AlertDialogFragment; every setter returns this builder so calls can be chained
 * before build.
 */
public interface AlertDialogFragmentBuilder extends DialogFragmentBuilder {

    /**
     * Positive button is displayed in footer container.<br>
     * NOTE: footer container appears only if at least one of button set.
     *
     * @param textId   Button text resource id
     * @param listener OnClickListener to call if requested button pressed
     * @return This builder
     */
    AlertDialogFragmentBuilder setPositiveButton(int textId, View.OnClickListener listener);

    /**
     * Positive button is displayed in footer container.<br>
     * NOTE: footer container appears only if at least one of button set.
     *
     * @param text     Button text as string
     * @param listener OnClickListener to call if requested button pressed
     * @return This builder
     */
    AlertDialogFragmentBuilder setPositiveButton(String text, View.OnClickListener listener);

    /**
     * Negative button is displayed in footer container.<br>
     * NOTE: footer container appears only if at least one of button set.
     *
     * @param textId   Button text resource id
     * @param listener OnClickListener to call if requested button pressed
     * @return This builder
     */
    AlertDialogFragmentBuilder setNegativeButton(int textId, View.OnClickListener listener);

    /**
     * Negative button is displayed in footer container.<br>
     * NOTE: footer container appears only if at least one of button set.
     *
     * @param text     Button text as string
     * @param listener OnClickListener to call if requested button pressed
     * @return This builder
     */
    AlertDialogFragmentBuilder setNegativeButton(String text, View.OnClickListener listener);

    /**
     * Neutral button is displayed in footer container.<br>
     * NOTE: footer container appears only if at least one of button set.
     *
     * @param textId   Button text resource id
     * @param listener OnClickListener to call if requested button pressed
     * @return This builder
     */
    AlertDialogFragmentBuilder setNeutralButton(int textId, View.OnClickListener listener);

    /**
     * Neutral button is displayed in footer container.<br>
     * NOTE: footer container appears only if at least one of button set.
     *
     * @param text     Button text as string
     * @param listener OnClickListener to call if requested button pressed
     * @return This builder
     */
    AlertDialogFragmentBuilder setNeutralButton(String text, View.OnClickListener listener);

    /**
     * Method to set custom view to dialog content. Custom view placed under dialog message (see {@link AlertDialogFragmentBuilder#setMessage}).<br>
     * NOTE: If custom view is set AND title, message and button text resources are not set - dialog will be in no-frame mode
     *
     * @param view The view to set as the dialog content.
     * @return This builder
     */
    AlertDialogFragmentBuilder setCustomView(View view);

    /**
     * Dialog title set method
     *
     * @param titleTextResId dialog title resource id
     * @return This builder
     */
    AlertDialogFragmentBuilder setTitle(int titleTextResId);

    /**
     * Dialog title set method
     *
     * @param titleText dialog title string
     * @return This builder
     */
    AlertDialogFragmentBuilder setTitle(String titleText);

    /**
     * Dialog message set method.<br>
     * NOTE: If custom view is set AND title, message and button text resources are not set - dialog will be in no-frame mode
     *
     * @param messageTextResId dialog message resource id
     * @return This builder
     */
    AlertDialogFragmentBuilder setMessage(int messageTextResId);

    /**
     * Dialog message set method.<br>
     * NOTE: If custom view is set AND title, message and button text resources are not set - dialog will be in no-frame mode
     *
     * @param messageText dialog message string
     * @return This builder
     */
    AlertDialogFragmentBuilder setMessage(String messageText);

    /**
     * Dialog icon set method. Icon is shown in header container near dialog title.
     *
     * @param iconResId icon resource id
     * @return This builder
     */
    AlertDialogFragmentBuilder setIcon(int iconResId);

}
