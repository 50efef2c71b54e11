/*
 * Adds a checkable line under an alert dialog's message and keeps its check state across view
 * rebuilds. initComponents builds the line before handing over to the base class, and releaseViews
 * saves the state and drops the line before the base class releases its views. The builder hands
 * in the click listener after construction, so it must be set before initComponents runs.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Alert dialog with a "don't show again" check under its message; the screen that shows it reads
 * the check when the dialog is confirmed.<br>
 *
 * NOTE: WarningDialogFragment instances should be instantiate only using
 * WarningDialogFragmentBuilder.
 */
public class WarningDialogFragment extends AlertDialogFragment {

    private View.OnClickListener mCheckBoxListener;

    private CheckedTextView mCheckedTextView;

    /**
     * The check state outlives the view, so a rebuilt dialog shows the check as it was left.
     */
    private boolean mChecked;

    WarningDialogFragment(Navigator navigator, int dialogId) {
        super(navigator, dialogId);
    }

    @Override
    public WarningDialogFragment asWarningDialogFragment() {
        return this;
    }

    @Override
    public boolean isWarningDialogFragment() {
        return true;
    }

    /**
     * @return the "don't show again" check, or null while the dialog has no view
     */
    public CheckedTextView getCheckedTextView() {
        return mCheckedTextView;
    }

    void setCheckBoxListener(View.OnClickListener listener) {
        mCheckBoxListener = listener;
    }

    @Override
    protected void initComponents() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent; only the checkbox inside the layout is kept.
        mCheckedTextView = (CheckedTextView) inflater.inflate(R.layout.wsi_warning_dialog_fragment_checked_view, null)
                .findViewById(R.id.wsi_warning_dialog_show_dialog_checkbox);
        mCheckedTextView.setText(R.string.warning_not_show_dialog);
        final int padding = getResources().getDimensionPixelSize(R.dimen.wsi_warning_dialog_fragment_checked_view_padding);
        mCheckedTextView.setPadding(padding, padding, padding, padding);
        // Restores the state saved by releaseViews, so a rebuilt dialog keeps the user's choice;
        // on the first build it is false.
        mCheckedTextView.setChecked(mChecked);
        mCheckedTextView.setOnClickListener(mCheckBoxListener);
        // super.initComponents runs only after the custom view is set.
        setCustomView(mCheckedTextView);

        super.initComponents();
    }

    @Override
    protected void releaseViews() {
        if (mCheckedTextView != null) {
            // Saved before the view is dropped, because mChecked is the only copy that lasts until
            // the next initComponents.
            mChecked = mCheckedTextView.isChecked();
            removeParent(mCheckedTextView);
            mCheckedTextView = null;
        }
        // Clears the base dialog's reference to the released checkbox.
        setCustomView(null);

        super.releaseViews();
    }
}
