/*
 * Declares the progress dialog builder: a message as a resource id or a string, a cancel button
 * with its listener, and a style value that picks the progress bar kind.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.view.View;

public interface ProgressDialogFragmentBuilder extends DialogFragmentBuilder {

    ProgressDialogFragmentBuilder setMessage(int messageTextResId);

    ProgressDialogFragmentBuilder setCancelBtn(int titleTextResId, View.OnClickListener listener);

    ProgressDialogFragmentBuilder setMessage(String messageText);

    ProgressDialogFragmentBuilder setStyle(int style);
}
