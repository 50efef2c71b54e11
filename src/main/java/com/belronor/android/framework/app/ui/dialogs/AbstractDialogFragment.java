package com.belronor.android.framework.app.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.navigation.Navigator;

abstract class AbstractDialogFragment extends DialogFragment
                                      implements WSIDialogFragment, DialogInterface.OnKeyListener {
    /**
     * Identifies this dialog to the navigator when it is dismissed, and appears in the debug logs.
     */
    private final int mId;
    protected final String mTag = getClass().getSimpleName();

    /**
     * Only release() sets this flag, and nothing clears it, so a released instance cannot be shown
     * or dismissed again.
     */
    private boolean mIsReleased = false;
    private Navigator mNavigator;
    private DialogFragmentBuilder.OnDialogCanceledListener mOnDialogCanceledListener;
    private DialogInterface.OnShowListener mOnShowListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogFragmentBuilder.BackButtonListener mBackButtonListener;

    AbstractDialogFragment(Navigator navigator, int id) {
        mNavigator = navigator;
        mId = id;
    }

    /**
     * @return -1 for default exit animation, overridden this method for custom animation
     */
    @Override
    public int getExitAnimation() {
        return -1;
    }

    /**
     * @return -1 for default enter animation, overridden this method for custom animation
     */
    @Override
    public int getEnterAnimation() {
        return -1;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of BACK is handled, so one press acts once. If the back listener returns
        // true, the event is consumed and the dialog stays open. Otherwise the dialog is dismissed
        // through the navigator and false is returned, so the dialog's own key handling still
        // runs.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            if (mBackButtonListener != null) {
                if (mBackButtonListener.onBackButton()) {
                    return true;
                }
            }
            dismissDialogFragment();
        }
        return false;
    }

    @Override
    public AlertDialogFragment asAlertDialogFragment() {
        // Callers should check the matching is* method first. A subclass that is the named type
        // overrides both the is* and the as* method.
        throw new UnsupportedOperationException("Can't cast " + this +
                                                " instance to AlertDialogFragment.");
    }

    @Override
    public WarningDialogFragment asWarningDialogFragment() {
        throw new UnsupportedOperationException("Can't cast " + this +
                " instance to WarningDialogFragment.");
    }

    @Override
    public ListDialogFragment asListDialogFragment() {
        throw new UnsupportedOperationException("Can't cast " + this +
                                                " instance to ListDialogFragment.");
    }

    @Override
    public ProgressDialogFragment asProgressDialogFragment() {
        throw new UnsupportedOperationException("Can't cast " + this +
                                                " instance to ProgressDialogFragment");
    }

    @Override
    public boolean isAlertDialogFragment(){
        return false;
    }

    @Override
    public boolean isProgressDialogFragment(){
        return false;
    }

    @Override
    public boolean isWarningDialogFragment(){
        return false;
    }

    @Override
    public boolean isListDialogFragment(){
        return false;
    }

    @Override
    public void release() {
        // With the navigator gone, dismissDialogFragment does nothing from here on.
        mNavigator = null;
        mIsReleased = true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if(mIsReleased) {
            throw new IllegalStateException("Dialog fragment can't be used after relealse() called.");
        }
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        if(mIsReleased) {
            throw new IllegalStateException("Dialog fragment can't be used after release() called.");
        }
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss(){
        if(mIsReleased) {
            throw new IllegalStateException("Dialog fragment can't be used after release() called.");
        }

        super.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar but keeps whatever theme is already set.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(AppConfigInfo.DEBUG) Log.d(mTag, "onCreateView :: dialog id = "+mId);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(AppConfigInfo.DEBUG) Log.d(mTag, "onViewCreated :: dialog id = "+mId);

        super.onViewCreated(view, savedInstanceState);

        // Subclass build parameters are applied only after the view exists. The show and dismiss
        // listeners are set on the dialog here, so a listener passed to a setter after the view is
        // created is not attached until the view is created again.
        applyBuildParams();

        if(mOnShowListener != null) {
            getDialog().setOnShowListener(mOnShowListener);
        }

        if(mOnDismissListener != null) {
            getDialog().setOnDismissListener(mOnDismissListener);
        }

    }

    @Override
    public void onDestroyView() {
        if(AppConfigInfo.DEBUG) Log.d(mTag, "onDestroyView :: dialog id = "+mId);
        releaseViews();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is attached on every resume and cleared in onDismiss, so a dismissed
        // dialog does not keep handling back presses.
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog can be null at this point, so it is checked before the key listener is
        // cleared.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(null);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel listener is told after the superclass handles the cancel. Dismissal then goes
        // through the navigator by id.
        super.onCancel(dialog);
        if(mOnDialogCanceledListener != null) {
            mOnDialogCanceledListener.onDialogCanceled();
        }
        dismissDialogFragment();
    }

    /**
     * These setters are package-level and are called by the builder before the fragment is shown.
     * A null value simply leaves that callback off.
     */
    void setOnCancelListener(DialogFragmentBuilder.OnDialogCanceledListener onDialogCanceledListener) {
        this.mOnDialogCanceledListener = onDialogCanceledListener;
    }

    void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.mOnShowListener = onShowListener;
    }

    void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    void setBackButtonListener(DialogFragmentBuilder.BackButtonListener backButtonListener) {
        this.mBackButtonListener = backButtonListener;
    }

    /**
     * Asks the navigator to dismiss this dialog by id. This does nothing after release() or when
     * no navigator was given.
     */
    protected final void dismissDialogFragment() {
        if(mNavigator != null) {
            mNavigator.dismissDialog(mId);
        }
    }

    /**
     * Detaches a view that may still be attached to an earlier parent. A null view or a view with
     * no parent is left alone. The parent is assumed to be a ViewGroup.
     */
    protected final void removeParent(View view) {
        if(view != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }
        }
    }


    /**
     * Called from onViewCreated, after the view exists and before the show and dismiss listeners
     * are attached.
     */
    abstract protected void applyBuildParams();

    /**
     * Called from onDestroyView before the superclass tears the view down.
     */
    abstract protected void releaseViews();

}
