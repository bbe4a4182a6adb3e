/*
 * Wraps WebView so that each page load reaches a single LoadingListener twice. The first call
 * comes when the load starts, with isLoading true. The second comes when it finishes, carrying the
 * main-frame error code, if any. The WebViewClient set in the constructor shares the error field:
 * onPageStarted clears it, onReceivedError sets it and onPageFinished reads it. onBackPressed lets
 * a screen step back through the page history before it closes.
 */
package com.lorderex.app3856ei.common.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with JavaScript and DOM storage on, that reports each page load to a listener.
 */
public class LordeRexWebView extends WebView {

    public interface LoadingListener {
        /**
         * @param error null for a load that finished without a main-frame error, else its code.
         */
        void onLoading(String url, boolean isLoading, Integer error);
    }

    private LoadingListener loadingListener;
    /**
     * The error code of the load in progress, reset at every page start so a failure never carries
     * over to the next load.
     */
    private Integer error;

    public LordeRexWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                error = null;
                notifyLoading(url, true);
            }

            // WebViewClient calls this form for main-frame errors only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                error = errorCode;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                notifyLoading(url, false);
            }
        });
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * @return true when the web view went back in its history.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    private void notifyLoading(String url, boolean isLoading) {
        // The listener is called with no null check, so it has to be set before the first load
        // starts. Example: start, then error -2, then finish gives onLoading(url, true, null)
        // followed by onLoading(url, false, -2).
        loadingListener.onLoading(url, isLoading, isLoading ? null : error);
    }
}
