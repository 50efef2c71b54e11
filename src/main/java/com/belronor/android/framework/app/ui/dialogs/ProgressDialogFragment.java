/*
 * Builds a progress dialog in two layers. onCreateView inflates a fixed shell layout.
 * applyBuildParams then inflates the subclass layout named by getLayout, finds the bar, message
 * and cancel button in it, applies the message and button settings stored by the package-private
 * setters, and adds that content into the shell. releaseViews detaches the content again, so every
 * apply step starts from a fresh inflation. The button click dismisses the dialog first and then
 * calls any listener given with setCancelBtn.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.navigation.Navigator;

public abstract class ProgressDialogFragment extends AbstractDialogFragment implements
        View.OnClickListener {

    private int mMessageTextResId;
    /**
     * Used only when mMessageTextResId is -1.
     */
    private String mMessageTextResText;
    private int mButtonTextResId;
    private View.OnClickListener mButtonClickListener;

    private Button mCancelButton;
    private ProgressBar mProgressBar;
    private TextView mMessageView;
    private View mFragmentContent;
    private ViewGroup mFragmentView;

    ProgressDialogFragment(Navigator navigator, int id) {
        super(navigator, id);
    }

    @Override
    public void onClick(View v) {
        // Dismissal is requested before the caller's listener runs, so a tap always closes the
        // dialog even when no listener was given.
        dismissDialogFragment();
        if (mButtonClickListener != null) {
            mButtonClickListener.onClick(v);
        }
    }

    @Override
    public ProgressDialogFragment asProgressDialogFragment() {
        return this;
    }

    @Override
    public boolean isProgressDialogFragment() {
        return true;
    }

    protected abstract int getLayout();

    /**
     * These view getters return null until applyBuildParams has inflated the content.
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public Button getCancelBtn() {
        return mCancelButton;
    }

    public TextView getProgressMessageView() {
        return mMessageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating against the container supplies its layout params without attaching, so the
        // inflated layout itself is returned.
        mFragmentView = (ViewGroup) inflater.inflate(R.layout.wsi_progress_dialog_fragment_layout,
                container, false);

        return mFragmentView;
    }

    @Override
    protected void applyBuildParams() {
        initDialogContent();

        // A resource id wins over the string. Only -1 selects the string, which may be null and
        // then leaves the message empty.
        if (-1 != mMessageTextResId) {
            mMessageView.setText(mMessageTextResId);
        } else {
            mMessageView.setText(mMessageTextResText);
        }
        // When the button id is -1, no text or click handler is set, and the button keeps whatever
        // its layout defines.
        if (-1 != mButtonTextResId) {
            mCancelButton.setText(mButtonTextResId);
            mCancelButton.setOnClickListener(this);
        }

        // The shell from onCreateView must already exist here. The new content is appended to it.
        mFragmentView.addView(mFragmentContent);
    }

    @Override
    protected void releaseViews() {
        // The content is detached from the shell and the reference dropped, so the next
        // initDialogContent call inflates and adds a fresh copy without a second parent.
        removeParent(mFragmentContent);

        mFragmentContent = null;
    }

    void setMessage(int messageTextResId) {
        mMessageTextResId = messageTextResId;
    }

    void setMessage(String messageText) {
        mMessageTextResText = messageText;
    }

    void setCancelBtn(int titleTextResId, View.OnClickListener listener) {
        mButtonTextResId = titleTextResId;
        mButtonClickListener = listener;
    }

    private void initDialogContent() {
        // getActivity must be non-null, so this runs only while the fragment is attached.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The content is inflated with no parent, so it gets its layout params only when added to
        // the shell.
        mFragmentContent = layoutInflater.inflate(getLayout(), null);

        mProgressBar = (ProgressBar) mFragmentContent
                .findViewById(R.id.wsi_progress_dialog_progress_bar);
        mMessageView = (TextView) mFragmentContent.findViewById(R.id.wsi_progress_dialog_message);
        mCancelButton = (Button) mFragmentContent.findViewById(R.id.wsi_progress_dialog_cancel_btn);
    }

}
