/*
 * Base for web screens. initializeContent finds the WebView, configures it, installs the client
 * from getWebViewClient and loads getUrlToLoad. The client's page events start and stop the
 * activity's progress indicator under one shared tag, and popInternalBackStack makes Back step
 * through the WebView history first.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.utils.ProgressIndicatorController;

/**
 * Screen that shows a web page in the content's WebView (id content_web_view). Back walks the
 * page history before it leaves the screen, and the activity's progress indicator runs while a
 * page loads.
 */
public abstract class BaseWebViewFragment extends WSIAppFragment {

    /**
     * Static, so every web screen starts and stops its progress under the same tag.
     */
    private static final Object PAGE_LOADING_PROGRESS_TAG = new Object();

    protected WebView mWebView;

    /**
     * Runs the progress indicator while a page loads; links open in the WebView (the
     * client's default), so they join the history that Back walks.
     */
    protected class BackButtonManagerWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressIndicator();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load also stops the indicator, so it does not keep running after an error.
            hideProgressIndicator();
        }
    }

    /**
     * @return address of the page the screen shows
     */
    protected abstract String getUrlToLoad();

    /**
     * @return client of the WebView; a screen's own client extends BackButtonManagerWebViewClient
     */
    protected WebViewClient getWebViewClient() {
        return new BackButtonManagerWebViewClient();
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        // The content layout must hold a WebView with id content_web_view; if it does not, the
        // settings calls below fail on null.
        mWebView = (WebView) content.findViewById(R.id.content_web_view);

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Installed before loadUrl, so the start and finish of the first page already reach the
        // progress indicator.
        mWebView.setWebViewClient(getWebViewClient());

        final String url = getUrlToLoad();
        // An empty or null address leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onStop() {
        // Stops the indicator when the screen stops, so a load still under way does not leave it
        // running after the screen is gone.
        hideProgressIndicator();
        super.onStop();
    }

    @Override
    public boolean hasInternalBackStack() {
        return true;
    }

    @Override
    public boolean popInternalBackStack(Bundle params) {
        // True means a history step was taken and Back is consumed; false lets the caller leave
        // the screen. Before initializeContent runs, mWebView is null and the result is false.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void showProgressIndicator() {
        final ProgressIndicatorController controller = getProgressIndicatorController();
        if (controller != null) {
            controller.startProgress(PAGE_LOADING_PROGRESS_TAG);
        }
    }

    private void hideProgressIndicator() {
        final ProgressIndicatorController controller = getProgressIndicatorController();
        if (controller != null) {
            controller.stopProgress(PAGE_LOADING_PROGRESS_TAG);
        }
    }

    private ProgressIndicatorController getProgressIndicatorController() {
        // A null provider or a null controller makes both the show and hide calls do nothing.
        return mComponentsProvider == null ? null : mComponentsProvider.getProgressIndicatorController();
    }
}
