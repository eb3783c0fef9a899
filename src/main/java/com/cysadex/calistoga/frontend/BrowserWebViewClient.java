/*
 * Logs WebView page events under the browser activity's tag. On each in-page link navigation it
 * also stores the target url in the owning activity's pendingUrl field. The activity reads that
 * field in allowNewWindow to open the url in the system browser, so this client and the activity
 * share that one field.
 */
package com.cysadex.calistoga.frontend;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysadex.calistoga.util.Logger;

/**
 * BrowserWebViewClient logs page events for a WebBrowserActivity and remembers
 * the last url navigated to.
 */
public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Owning activity; shouldOverrideUrlLoading writes its pendingUrl, so it must not be null.
     */
    private WebBrowserActivity activity;

    /**
     * @param browserActivity the WebBrowserActivity that is the activity to be controlled
     */
    public BrowserWebViewClient(WebBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        Logger.verbose("WebBrowserActivity", "onLoadResource: url=" + url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Logger.verbose("WebBrowserActivity", "onPageFinished: url=" + url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.verbose("WebBrowserActivity", "onPageStarted: url=" + url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        Logger.verbose("WebBrowserActivity", "onReceivedError: url=" + failingUrl
                + ", errorCode=" + errorCode + ", description=" + description);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.verbose("WebBrowserActivity", "Navigating to new url: url="
                + url);
        // Remembered so that allowNewWindow can open it outside the WebView if the page later asks
        // for a new window.
        activity.pendingUrl = url;
        // Returning false lets the WebView load the url itself, so the url is only recorded, not
        // redirected.
        return false;
    }
}
