/*
 * Builds a dialog fragment from up to three optional parts: a header with icon and title, a
 * content part with message and custom view, and a footer with up to three buttons. The builder
 * implementation copies its settings in through the package-private setters, which only store
 * values and inflate nothing. onCreateView inflates a skeleton with three holders and two
 * separators, and applyBuildParams needs those holders to exist. applyBuildParams runs
 * initComponents, which inflates a part only when some setting needs it, then attaches each
 * inflated part to its holder and reveals separators. releaseViews detaches and forgets the parts,
 * so the next initComponents inflates fresh ones.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Implementation of WSIDialogFragment, that configurable via AlertDialogFragmentBuilder.<br>
 *
 * NOTE: AlertDialogFragment instances should be instantiate only using AlertDialogFragmentBuilder,
 * which creates instance with proper arguments.<br>
 * NOTE: For further configuration, use {@link AlertDialogFragmentBuilderImpl}
 */
public class AlertDialogFragment extends AbstractDialogFragment {

    /**
     * -1 marks a resource id that was not set; initComponents and setNoFrameDialogModeIfNeeded
     * test each of these against -1 to decide whether a part is needed.
     */
    private int mIconResId = -1;
    private int mTitleTextResId = -1;
    private int mMessageTextResId = -1;
    private int mPositiveButtonTextResId = -1;
    private int mNegativeButtonTextResId = -1;
    private int mNeutralButtonTextResId = -1;
    /**
     * Strings stay null when not set; a button needs non-empty text, while title and message need
     * only a non-null string, which is applied after or instead of the matching resource id.
     */
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mNeutralButtonText;
    private String mTitleText;
    private String mMessageText;
    /**
     * Each is wrapped by createButtonClickListener, so a null listener still gives a button that
     * dismisses the dialog.
     */
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    private View.OnClickListener mNeutralButtonListener;

    /**
     * releaseViews never clears this, so it may still hang under an old content holder when
     * initComponents runs again.
     */
    private View mCustomView;
    /**
     * Null until the matching init...IfNeeded call and reset to null by releaseViews, so null
     * means the part is either not needed or not built yet.
     */
    private View mDialogLayoutHeaderView;
    private View mDialogLayoutContentView;
    private View mDialogLayoutFooterView;
    /**
     * These belong to the footer part and stay null until initFooterIfNeeded runs, which is why
     * getButton can return null.
     */
    private Button mFooterButtonPositive;
    private Button mFooterButtonNeutral;
    private Button mFooterButtonNegative;
    /**
     * Skeleton views from onCreateView; the holders receive the parts, and each separator is
     * revealed only between parts that are present.
     */
    private ViewGroup mFragmentContentView;
    private LinearLayout mHeaderViewHolder;
    private LinearLayout mContentViewHolder;
    private LinearLayout mFooterViewHolder;
    private ImageView mHeaderImageView;
    private TextView mHeaderTextView;
    private TextView mContentMessageView;
    private View mContentMessageViewContainer;
    private ViewGroup mContentCustomViewHolder;
    private View mContentToFooterSeparator;
    private View mHeaderToContentSeparator;

    /**
     * Use only this instead of constructor!
     *
     * @see AlertDialogFragmentBuilder#build
     */
    AlertDialogFragment(Navigator navigator, int dialogId) {
        super(navigator, dialogId);
    }

    @Override
    public AlertDialogFragment asAlertDialogFragment() {
        return this;
    }

    @Override
    public boolean isAlertDialogFragment() {
        return true;
    }

    /**
     * Attempts to get button reference from parent dialog
     *
     * @param whichButton target button identifier
     * @return button from parent dialog or null, if button with requested identifier not found.
     */
    public Button getButton(int whichButton) {
        // Any value other than the three DialogInterface constants yields null, and so does any
        // call made before the footer has been inflated.
        Button button = null;
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                button = mFooterButtonPositive;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                button = mFooterButtonNegative;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                button = mFooterButtonNeutral;
                break;
            default:
                // null
                break;
        }
        return button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reads fields the builder has already set, so the no-frame choice depends on those
        // setters being called before onCreate.
        setNoFrameDialogModeIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the view is returned to the framework, which attaches it
        // itself.
        mFragmentContentView = (ViewGroup) inflater.inflate(R.layout.wsi_alert_dialog_fragment_layout, container, false);
        mHeaderViewHolder = (LinearLayout) mFragmentContentView.findViewById(R.id.wsi_alert_dialog_fragment_layout_header_holder);
        mFooterViewHolder = (LinearLayout) mFragmentContentView.findViewById(R.id.wsi_alert_dialog_fragment_layout_footer_holder);
        mContentViewHolder = (LinearLayout) mFragmentContentView.findViewById(R.id.wsi_alert_dialog_fragment_layout_content_holder);
        mHeaderToContentSeparator = mFragmentContentView.findViewById(R.id.wsi_alert_dialog_fragment_layout_header_content_separator);
        mContentToFooterSeparator = mFragmentContentView.findViewById(R.id.wsi_alert_dialog_fragment_layout_footer_content_separator);

        return mFragmentContentView;
    }

    @Override
    protected void applyBuildParams() {
        // This must run first, because the null checks below depend on the part fields it fills.
        initComponents();
        if (mDialogLayoutHeaderView != null) {
            // Parts are inflated with a null root, which drops their own root layout params, so
            // width and height are given here explicitly.
            mHeaderViewHolder.addView(mDialogLayoutHeaderView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mHeaderViewHolder.setVisibility(View.VISIBLE);
        }

        if (mDialogLayoutFooterView != null) {
            // The separator above the footer appears only when something sits above it; buttons
            // with a message show it, buttons alone do not.
            if (mDialogLayoutContentView != null || mDialogLayoutHeaderView != null) {
                mContentToFooterSeparator.setVisibility(View.VISIBLE);
            }
            mFooterViewHolder.addView(mDialogLayoutFooterView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mFooterViewHolder.setVisibility(View.VISIBLE);
        }

        if (mDialogLayoutContentView != null) {
            // The header-to-content separator appears only when both the header and the content
            // are present.
            if (mDialogLayoutHeaderView != null) {
                mHeaderToContentSeparator.setVisibility(View.VISIBLE);
            }
            mContentViewHolder.addView(mDialogLayoutContentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mContentViewHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void releaseViews() {
        // Each part is detached before it is dropped, so the holders keep no stale views and the
        // next initComponents inflates new parts instead of reusing views still attached
        // elsewhere.
        removeParent(mDialogLayoutHeaderView);
        mDialogLayoutHeaderView = null;
        removeParent(mDialogLayoutFooterView);
        mDialogLayoutFooterView = null;
        removeParent(mDialogLayoutContentView);
        mDialogLayoutContentView = null;
    }

    /**
     * These setters only store values for initComponents; the id and string variants of a button
     * share one listener field, so the listener from the last call wins.
     */
    void setPositiveButton(int textId, final View.OnClickListener listener) {
        mPositiveButtonTextResId = textId;
        mPositiveButtonListener = listener;
    }

    void setNegativeButton(int textId, final View.OnClickListener listener) {
        mNegativeButtonTextResId = textId;
        mNegativeButtonListener = listener;
    }

    void setNeutralButton(int textId, final View.OnClickListener listener) {
        mNeutralButtonTextResId = textId;
        mNeutralButtonListener = listener;
    }

    void setPositiveButton(String text, final View.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    void setNegativeButton(String text, final View.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }

    void setNeutralButton(String text, final View.OnClickListener listener) {
        mNeutralButtonText = text;
        mNeutralButtonListener = listener;
    }

    void setCustomView(View view) {
        mCustomView = view;
    }

    void setTitle(int titleTextResId) {
        mTitleTextResId = titleTextResId;
    }

    void setTitle(String titleText) {
        mTitleText = titleText;
    }

    void setMessage(int messageTextResId) {
        mMessageTextResId = messageTextResId;
    }

    void setMessage(String messageText) {
        mMessageText = messageText;
    }

    void setIcon(int iconResId) {
        mIconResId = iconResId;
    }

    protected void initComponents() {
        // A button is shown when it has a resource id or non-empty text; when both exist the
        // non-null string is used, so an id plus the text Yes shows Yes.
        if (-1 != mPositiveButtonTextResId || !TextUtils.isEmpty(mPositiveButtonText)) {
            initFooterIfNeeded();
            if (mPositiveButtonText != null) {
                mFooterButtonPositive.setText(mPositiveButtonText);
            } else {
                mFooterButtonPositive.setText(mPositiveButtonTextResId);
            }
            // The wrapper makes the button dismiss the dialog after the client listener has run.
            mFooterButtonPositive.setOnClickListener(createButtonClickListener(mPositiveButtonListener));
            mFooterButtonPositive.setVisibility(View.VISIBLE);
        }

        if (-1 != mNegativeButtonTextResId || !TextUtils.isEmpty(mNegativeButtonText)) {
            initFooterIfNeeded();
            if (mNegativeButtonText != null) {
                mFooterButtonNegative.setText(mNegativeButtonText);
            } else {
                mFooterButtonNegative.setText(mNegativeButtonTextResId);
            }
            mFooterButtonNegative.setOnClickListener(createButtonClickListener(mNegativeButtonListener));
            mFooterButtonNegative.setVisibility(View.VISIBLE);
        }

        if (-1 != mNeutralButtonTextResId || !TextUtils.isEmpty(mNeutralButtonText)) {
            initFooterIfNeeded();
            if (mNeutralButtonText != null) {
                mFooterButtonNeutral.setText(mNeutralButtonText);
            } else {
                mFooterButtonNeutral.setText(mNeutralButtonTextResId);
            }
            mFooterButtonNeutral.setOnClickListener(createButtonClickListener(mNeutralButtonListener));
            mFooterButtonNeutral.setVisibility(View.VISIBLE);
        }

        // An icon alone is enough to build the header, even without a title.
        if (-1 != mIconResId) {
            initHeaderIfNeeded();
            mHeaderImageView.setImageResource(mIconResId);
        }

        // The title from the resource id is set first and a non-null string then overwrites it, so
        // the string wins when both are given.
        if (-1 != mTitleTextResId) {
            initHeaderIfNeeded();
            mHeaderTextView.setText(mTitleTextResId);
        }

        if (mTitleText != null) {
            initHeaderIfNeeded();
            mHeaderTextView.setText(mTitleText);
        }

        // The message container is made visible only here, so it keeps its layout default when no
        // message is set; as with the title, a string overrides the resource id.
        if (-1 != mMessageTextResId) {
            initContentIfNeeded();
            mContentMessageView.setText(mMessageTextResId);
            mContentMessageViewContainer.setVisibility(View.VISIBLE);
        }

        if (mMessageText != null) {
            initContentIfNeeded();
            mContentMessageView.setText(mMessageText);
            mContentMessageViewContainer.setVisibility(View.VISIBLE);
        }

        // removeParent comes first because a View that already has a parent cannot be added to
        // another ViewGroup, and that happens when this runs again after releaseViews with the
        // same custom view.
        if (mCustomView != null) {
            initContentIfNeeded();
            removeParent(mCustomView);
            mContentCustomViewHolder.addView(mCustomView);
        }
    }

    /**
     * The client listener runs first and the dialog is dismissed afterwards in every case,
     * including when the listener is null.
     */
    private View.OnClickListener createButtonClickListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismissDialogFragment();
            }
        };
    }

    /**
     * This uses getActivity(), so the fragment must be attached; the null check makes all three
     * buttons share one footer per build.
     */
    private void initFooterIfNeeded() {
        if (mDialogLayoutFooterView == null) {
            LayoutInflater la = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialogLayoutFooterView = la.inflate(R.layout.wsi_alert_dialog_fragment_footer, null);
            mFooterButtonPositive = (Button) mDialogLayoutFooterView.findViewById(R.id.wsi_alert_dialog_fragment_footer_positive_btn);
            mFooterButtonNegative = (Button) mDialogLayoutFooterView.findViewById(R.id.wsi_alert_dialog_fragment_footer_negative_btn);
            mFooterButtonNeutral = (Button) mDialogLayoutFooterView.findViewById(R.id.wsi_alert_dialog_fragment_footer_neutral_btn);
        }
    }

    /**
     * The header is inflated once and then shared by both the icon and the title.
     */
    private void initHeaderIfNeeded() {
        if (mDialogLayoutHeaderView == null) {
            LayoutInflater la = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialogLayoutHeaderView = la.inflate(R.layout.wsi_alert_dialog_fragment_header, null);
            mHeaderImageView = (ImageView) mDialogLayoutHeaderView.findViewById(R.id.wsi_alert_dialog_fragment_header_icon);
            mHeaderTextView = (TextView) mDialogLayoutHeaderView.findViewById(R.id.wsi_alert_dialog_fragment_header_text);
        }
    }

    /**
     * The content part is inflated once and then shared by the message and the custom view holder.
     */
    private void initContentIfNeeded() {
        if (mDialogLayoutContentView == null) {
            LayoutInflater la = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialogLayoutContentView = la.inflate(R.layout.wsi_alert_dialog_fragment_content, null);
            mContentMessageView = (TextView) mDialogLayoutContentView.findViewById(R.id.wsi_alert_dialog_fragment_content_message_text);
            mContentMessageViewContainer = mDialogLayoutContentView.findViewById(R.id.wsi_alert_dialog_fragment_content_message_container);
            mContentCustomViewHolder =
                    (ViewGroup) mDialogLayoutContentView.findViewById(R.id.wsi_alert_dialog_fragment_content_custom_view_container);
        }
    }

    /**
     * The frame is dropped only when a custom view is set and no title, message or button resource
     * id is. For example, a custom view with a string title keeps the frame. This runs from
     * onCreate, before the dialog is created, which is where setStyle takes effect.
     */
    private void setNoFrameDialogModeIfNeeded() {
        if (mCustomView != null) {
            boolean titleExist = true;
            boolean messageExist = true;
            boolean buttonFlag = true;

            if (mTitleText == null && -1 == mTitleTextResId) {
                titleExist = false;
            }
            if (mMessageText == null && -1 == mMessageTextResId) {
                messageExist = false;
            }

            if (-1 == mPositiveButtonTextResId && -1 == mNegativeButtonTextResId && -1 == mNeutralButtonTextResId) {
                buttonFlag = false;
            }

            if (!titleExist && !messageExist && !buttonFlag) {
                setStyle(STYLE_NO_FRAME, getTheme());
            }
        }
    }

}
