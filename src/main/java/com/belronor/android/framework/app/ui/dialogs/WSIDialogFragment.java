/*
 * Declares the common dialog fragment surface: show and dismiss, release, and pairs of is/as
 * methods. Each is method reports the concrete dialog kind so that the matching as method can be
 * called to get the typed fragment.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.support.v4.app.FragmentManager;

import com.belronor.android.framework.app.ui.Animatable;

public interface WSIDialogFragment extends Animatable {

    public void show(FragmentManager manager, String tag);

    public void dismiss();

    public void dismissAllowingStateLoss();

    public void release();

    public boolean isAlertDialogFragment();

    public AlertDialogFragment asAlertDialogFragment();

    public boolean isProgressDialogFragment();

    public ProgressDialogFragment asProgressDialogFragment();

    public boolean isListDialogFragment();

    public ListDialogFragment asListDialogFragment();

    public boolean isWarningDialogFragment();

    public WarningDialogFragment asWarningDialogFragment();
}
