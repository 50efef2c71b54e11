package com.belronor.android.framework.app.ui.dialogs;

import android.view.View;

/**
 * Builder for WarningDialogFragment: an alert dialog with a "don't show again" check under its
 * message.
 */
public interface WarningDialogFragmentBuilder extends AlertDialogFragmentBuilder {

    /**
     * The check is not toggled by itself: the listener decides what a click does, usually toggling
     * the check it gets from {@link WarningDialogFragment#getCheckedTextView()}.
     *
     * @param listener OnClickListener called when the check is clicked
     * @return This builder
     */
    WarningDialogFragmentBuilder setCheckBoxListener(View.OnClickListener listener);
}
