/*
 * Routes WebView navigation for a SharedBrowserActivity through the activity. An intercepted link
 * is loaded by loadUrlLocally and reported with sendUrl, and every finished page is also reported
 * with sendUrl.
 */
package com.cysadex.calistoga.frontend;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class BrowserWebViewClient2 extends WebViewClient
{
    private SharedBrowserActivity activity;

    /**
     * Create a web view client for the SharedBrowserActivity
     */
    public BrowserWebViewClient2(final SharedBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        this.activity.loadUrlLocally(url);
        this.activity.sendUrl(url);

        // Returning true tells the WebView the activity has handled the load, so the WebView does
        // not load the URL itself.
        return true;
    }

    @Override
    public void onPageFinished(final WebView view, final String url)
    {
        this.activity.sendUrl(url);
    }
}
