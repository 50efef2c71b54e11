/*
 * Runs a help screen built from a flipper with two faces: a list of section items, and a content
 * face holding one child per section view. Subclasses register HelpSection entries into a static
 * insertion-ordered map while initHelpSectionsConfiguration runs. Each registered section then
 * gets a content view and a tappable list item. All HTML sections share one WebView. Opening an
 * HTML section first loads a blank page; when that finishes, the page client clears history and
 * loads the real URL. The loading flag and a shared progress token tie the animation end, page
 * finish and back navigation together.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.help.HelpSection;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractHelpFragment extends WSIAppFragment {

    /**
     * Section keys. Only ABOUT and HELP trigger analytics page views when opened.
     */
    protected static final String HELP = "Help";
    protected static final String ABOUT = "About";
    protected static final String TERMS_OF_USE = "TermsOfUse";
    protected static final String LICENSE_AGREEMENT = "LicenseAgreement";
    protected static final String PRIVACY_POLICY = "PrivacyPolicy";

    /**
     * Loaded as a reset step before each HTML section, and recognised again in goBack and
     * onPageFinished.
     */
    private static final String EMPTY_HTML_PAGE = "about:blank";

    /**
     * The same token is passed to startProgress and stopProgress. Because it is static, every help
     * fragment instance starts and stops the same indicator entry.
     */
    private static final Object HTML_CONTENT_LOADING_SYNC_OBJECT = new Object();
    /**
     * Static, so it is shared by all instances and outlives any one fragment. Iteration follows
     * first-insertion order. Putting an existing key again replaces the section but keeps its
     * original list position.
     */
    private static final Map<String, HelpSection> mConfiguredHelpSections = new LinkedHashMap<String, HelpSection>();

    private Animation mInFromRightAnim;
    private Animation mOutToRightAnim;
    private Animation mInFromLeftAnim;
    private Animation mOutToLeftAnim;

    private ViewGroup mItemsListHolder;
    private ViewFlipper mSectionViewsHolder;
    private ViewFlipper mScreenSwitcher;
    private Button mBackButton;
    private TextView mSectionViewHeader;
    private WebView mWebView;

    /**
     * Maps a section key to its child index in mSectionViewsHolder. Several HTML keys can map to
     * the same index of the shared WebView.
     */
    private final Map<String, Integer> mSectionsViewsMapping = new HashMap<String, Integer>();
    /**
     * Set when a non-empty URL is chosen. Cleared when the real page first finishes or when the
     * list is shown again.
     */
    private boolean mNewContentLoadingInProgress = false;
    private String mCurrentContentURL;

    private final Animation.AnimationListener mInFromRightAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        // The indicator is shown only after the slide-in ends, and only if the page is still
        // loading, so a fast load never flashes it.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (mNewContentLoadingInProgress) {
                showProgressIndicator();
            }
        }
    };

    @Override
    public boolean hasInternalBackStack() {
        return true;
    }

    @Override
    public boolean popInternalBackStack(Bundle params) {
        boolean backStackHasBeenUpdated = false;
        // Child 0 is the sections list. Any other child means a section is open, and back returns
        // to the list.
        if ((mScreenSwitcher != null) && (mScreenSwitcher.getDisplayedChild() != 0)) {
            switchToSectionsList();
            backStackHasBeenUpdated = true;
        }

        return backStackHasBeenUpdated;
    }

    @Override
    public void onStop() {
        // Stopped before the fragment stops, so the shared indicator does not stay on after the
        // screen leaves.
        hideProgressIndicator();
        super.onStop();
    }

    @Override
    public IApplicationScreenDetails getScreenDetails() {
        return ApplicationScreenDetails.HELP;
    }

    protected void onSectionsInitialized() {
        // nothing to do
    }

    protected final void addHelpSection(String sectionKey, HelpSection helpSection) {
        mConfiguredHelpSections.put(sectionKey, helpSection);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_help;
    }

    @Override
    protected int getScreenId() {
        // This id also selects the tab whose parameters feed initHelpSectionsConfiguration.
        return 6;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        // Order matters: the switcher, list holder, section holder and WebView must exist before
        // sections are configured, because configuration adds views into them.
        super.initializeContent(inflater, content);
        initScreenSwitcher(inflater, content);
        initSectionView(inflater, content);
        initSectionsConfiguration(inflater);

        onSectionsInitialized();
    }

    /**
     * Returns null for an unknown key. For an HTML key it returns the shared WebView.
     */
    protected final View getSectionView(String id) {
        return mSectionsViewsMapping.containsKey(id) ? mSectionViewsHolder
                .getChildAt(mSectionsViewsMapping.get(id)) : null;
    }

    protected abstract void initHelpSectionsConfiguration(Map<String, String> HelpSectionsInfo);

    private void initScreenSwitcher(LayoutInflater inflater, View content) {
        mScreenSwitcher = (ViewFlipper)content.findViewById(R.id.help_screen_view_flipper);
        mInFromRightAnim = AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_in_from_right);
        mOutToLeftAnim = AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_out_to_left);
        mInFromLeftAnim = AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_in_from_left);
        mOutToRightAnim = AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_out_to_right);

        // Only the forward slide-in has a listener, since only opening a section can start a page
        // load.
        mInFromRightAnim.setAnimationListener(mInFromRightAnimationListener);

        mItemsListHolder = (ViewGroup)content.findViewById(R.id.help_screen_section_items_holder);
    }

    private void initSectionView(LayoutInflater inflater, View content) {
        mSectionViewHeader = (TextView)content.findViewById(R.id.help_screen_section_content_header_title);
        mBackButton = (Button)content.findViewById(R.id.help_screen_back_btn);
        mBackButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mSectionViewsHolder = (ViewFlipper)content.findViewById(R.id.help_screen_section_content_holder);
        initHTMLContentViewHolder(inflater);
    }

    private void initHTMLContentViewHolder(LayoutInflater inflater) {
        mWebView = (WebView)inflater.inflate(R.layout.help_screen_html_content_holder, null);

        WebSettings webSettings = mWebView.getSettings();
        // The WebView saves no passwords or form data, runs JavaScript and allows zoom. Its client
        // drives the blank-then-real two-step load.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        mWebView.setWebViewClient(new BackButtonManagerWebViewClient());
    }

    private void initSectionsConfiguration(LayoutInflater inflater) {
        Map<String, String> helpParameters = mComponentsProvider.getSettingsManager()
                .getSettings(WSIAppUiSettings.class).getTabs().getTabById(getScreenId()).getParameters();
        // Sections registered during this call are built by the loop below, together with any
        // already in the shared map.
        initHelpSectionsConfiguration(helpParameters);
        int sectionIndex;
        for (String identifier : mConfiguredHelpSections.keySet()) {
            HelpSection helpSection = mConfiguredHelpSections.get(identifier);
            sectionIndex = initSectionItemView(inflater, helpSection);
            // A section that is neither HTML nor custom view returns -1 and gets no list item or
            // mapping.
            if (-1 != sectionIndex) {
                mSectionsViewsMapping.put(identifier, sectionIndex);
                addSectionItem(inflater, helpSection, sectionIndex);
            }
        }
    }

    private int initSectionItemView(LayoutInflater inflater, HelpSection helpSection) {
        int sectionViewIndex = -1;

        if (helpSection.isHTMLHelpSection()) {
            // The WebView is added only once. For example, if two HTML sections come first, the
            // first adds it at index 0 and both map to 0.
            if (-1 == mSectionViewsHolder.indexOfChild(mWebView)) {
                mSectionViewsHolder.addView(mWebView);
            }
            sectionViewIndex = mSectionViewsHolder.indexOfChild(mWebView);
        } else if (helpSection.isCustomViewHelpSection()) {
            mSectionViewsHolder.addView(inflater.inflate(helpSection.asCustomViewHelpSection()
                    .getViewResID(), null));
            // A custom view always takes the last index. If the WebView is at 0, the first custom
            // view gets 1.
            sectionViewIndex = mSectionViewsHolder.getChildCount() - 1;
        }

        return sectionViewIndex;
    }

    private void addSectionItem(LayoutInflater inflater, final HelpSection helpSection,
            final int sectionViewIndex) {
        View sectionItem = inflater.inflate(R.layout.help_screen_section_item, null);

        LinearLayout.LayoutParams lp = createLayoutParamsForSectionItem(inflater.getContext());
        sectionItem.setLayoutParams(lp);

        ((TextView)sectionItem.findViewById(R.id.help_screen_section_item_text))
                .setText(helpSection.getSectionNameResID());

        sectionItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The forward animations are set before showNext, because switchToSectionsList
                // leaves the reverse pair installed.
                mScreenSwitcher.setInAnimation(mInFromRightAnim);
                mScreenSwitcher.setOutAnimation(mOutToLeftAnim);
                displaySectionViewContent(sectionViewIndex, helpSection);

                mScreenSwitcher.showNext();
            }
        });

        mItemsListHolder.addView(sectionItem);
    }

    private LinearLayout.LayoutParams createLayoutParamsForSectionItem(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, // width
                LinearLayout.LayoutParams.WRAP_CONTENT); // height
        // The dimension is applied as equal top and bottom margins around each full-width item.
        int verticalOffset = (int)context.getResources().getDimension(
                R.dimen.help_screen_section_item_offset);

        lp.setMargins(0, verticalOffset, 0, verticalOffset);
        return lp;
    }

    private void displaySectionViewContent(int sectionViewIndex, HelpSection helpSection) {
        mSectionViewHeader.setText(helpSection.getSectionNameResID());
        mSectionViewsHolder.setDisplayedChild(sectionViewIndex);

        // For HTML sections this starts the blank-page reset and raises the loading flag.
        if (helpSection.isHTMLHelpSection()) {
            setActiveContentURL(helpSection.asHTMLHelpSection().getSectionContentURL());
        }

        // analytics page tagging
        String sectionId = null;
        // Looks up the section's key by equality. The first match in insertion order wins.
        for (String key : mConfiguredHelpSections.keySet()) {
            HelpSection section = mConfiguredHelpSections.get(key);
            if (section.equals(helpSection)) {
                sectionId = key;
                break;
            }
        }

        if (!TextUtils.isEmpty(sectionId)) {
            IAnalyticsProvider analyticsProvider = mComponentsProvider.getAnalyticsProvider();
            boolean sendPageViewEvent = triggerAnalyticPageView();
            // Page views are sent only when triggerAnalyticPageView allows it and a provider
            // exists. Each screen's raw name is set once, on first use.
            if (sendPageViewEvent && (analyticsProvider != null)) {
                if (ABOUT.equals(sectionId)) {
                    if (!ApplicationScreenDetails.HELP_ABOUT.isScreenRawNameSet()) {
                        ApplicationScreenDetails.HELP_ABOUT.setScreenRawName("help_about");
                    }
                    analyticsProvider.onPageOpen(ApplicationScreenDetails.HELP_ABOUT,
                            Navigator.NavigationAction.CLICK_ON_HELP_ABOUT);
                } else if (HELP.equals(sectionId)) {
                    if (!ApplicationScreenDetails.HELP_DETAIL.isScreenRawNameSet()) {
                        ApplicationScreenDetails.HELP_DETAIL.setScreenRawName("help_details");
                    }
                    analyticsProvider.onPageOpen(ApplicationScreenDetails.HELP_DETAIL,
                            Navigator.NavigationAction.CLICK_ON_HELP_DETAIL);
                }
            }
        }// analytics page tagging end
    }

    private boolean goBack() {
        boolean shouldClearBackStack = false;
        // The page client clears history when the blank page finishes, leaving the list as [blank,
        // target] until the target finishes. With exactly two entries and blank at index 0,
        // stepping back would land on the blank page, so the list face is shown instead.
        if (2 == mWebView.copyBackForwardList().getSize()) {
            shouldClearBackStack = EMPTY_HTML_PAGE
                    .equalsIgnoreCase(mWebView.copyBackForwardList().getItemAtIndex(0)
                            .getOriginalUrl());
        }

        boolean backStackHasBeenUpdated = false;

        // Checks run in order: a load still in progress returns to the list, real WebView history
        // goes back one page, and otherwise an open content face returns to the list. The result
        // reports whether anything changed.
        if (mNewContentLoadingInProgress) {
            switchToSectionsList();
            backStackHasBeenUpdated = true;
        } else if (mWebView.canGoBack() && !shouldClearBackStack) {
            mWebView.goBack();
            backStackHasBeenUpdated = true;
        } else if (1 == mScreenSwitcher.getDisplayedChild()) {
            switchToSectionsList();
            backStackHasBeenUpdated = true;
        }

        return backStackHasBeenUpdated;
    }

    private void switchToSectionsList() {
        // The URL and flag are cleared first, so a late page finish neither reloads content nor
        // treats the load as pending.
        mCurrentContentURL = null;
        mNewContentLoadingInProgress = false;

        // Hidden so old content is not seen. The next blank-page finish makes it visible again.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.stopLoading();

        mScreenSwitcher.setInAnimation(mInFromLeftAnim);
        mScreenSwitcher.setOutAnimation(mOutToRightAnim);
        mScreenSwitcher.showPrevious();
        hideProgressIndicator();
    }

    private void setActiveContentURL(String contentURL) {
        // Both branches reset through the blank page. Only a non-empty URL marks a load as in
        // progress.
        if (!TextUtils.isEmpty(contentURL)) {
            mNewContentLoadingInProgress = true;
            mCurrentContentURL = contentURL;
            clearHTMLContentHolderView();
        } else {
            mCurrentContentURL = null;
            clearHTMLContentHolderView();
        }
    }

    private void showProgressIndicator() {
        mComponentsProvider.getProgressIndicatorController().startProgress(
                HTML_CONTENT_LOADING_SYNC_OBJECT);
    }

    private void hideProgressIndicator() {
        mComponentsProvider.getProgressIndicatorController().stopProgress(
                HTML_CONTENT_LOADING_SYNC_OBJECT);
    }

    private void clearHTMLContentHolderView() {
        mWebView.loadUrl(EMPTY_HTML_PAGE);
    }

    private class BackButtonManagerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished blank page clears history, shows the WebView and starts loading the
            // stored section URL.
            if (url.equalsIgnoreCase(EMPTY_HTML_PAGE)) {
                mWebView.clearHistory();
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(mCurrentContentURL);
            } else {
                // Only the first real-page finish after opening a section clears history and hides
                // the indicator. Later link navigation keeps its history, so WebView back works
                // within the section.
                if (mNewContentLoadingInProgress) {
                    mNewContentLoadingInProgress = false;
                    mWebView.clearHistory();
                    hideProgressIndicator();
                }
            }
        }
    }

}
