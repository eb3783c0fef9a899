/*
 * Base for activities that show a page in a WebView. configureWebView stores the view and attaches
 * the client from createWebViewClient. onNewIntent stores the intent and its correlator, which
 * buildSendMsg adds to outgoing messages, and loadIntentUrl loads the intent's data url. A page
 * request for a new window opens the url last recorded by BrowserWebViewClient in the system
 * browser. WebView timers pause on stop and resume on start; finish blanks the page and onDestroy
 * destroys the view.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;

/**
 * Browser activity that shows its contents in a WebView. This is an abstract
 * class (ie it can't be instantiated and run directly).
 */
public abstract class WebBrowserActivity extends AbstractBrowserActivity {
    private static final String TAG = "WebBrowserActivity";
    /**
     * Initialized to the activity itself, so calls through context go to this activity.
     */
    protected Context context = this;
    private AutoCloseHelper lifecycleHelper;
    /**
     * Set from the "correlator" extra in onNewIntent; it is null before that or when the extra is
     * absent.
     */
    protected String correlator;
    private WebView webView;
    /**
     * Package-visible so BrowserWebViewClient can set it on each in-page navigation; it is null
     * until the first one.
     */
    String pendingUrl = null;

    protected final Intent buildSendMsg(String type) {
        Logger.verbose(TAG, "buildMsg");
        // setPackage limits the intent to this app's own components.
        return new Intent("com.alrodor.SEND_MSG").setPackage(getPackageName())
                .putExtra("action", "send_to_app")
                .putExtra("type", type)
                .putExtra("correlator", correlator);
    }

    /**
     * Subclasses may override this method to supply their own client.
     */
    protected WebViewClient createWebViewClient() {
        return new BrowserWebViewClient(this);
    }

    @Override
    protected void configureWebView(WebView webView) {
        // Sub-classes should use this method (but they don't have to)
        // to configure their WebView before asking it to load pages.
        super.configureWebView(webView);

        this.webView = webView;
        // Subclasses can change the client by overriding createWebViewClient. The default records
        // navigations for allowNewWindow.
        webView.setWebViewClient(createWebViewClient());
    }

    protected final void loadUrl(String url) {
        // Does nothing before configureWebView or after onDestroy, while webView is null.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected final boolean allowNewWindow() {
        // The url comes from pendingUrl, the latest one recorded by BrowserWebViewClient.
        if (pendingUrl != null) {
            // Open the url in the system browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
            startActivity(intent);
        }
        // Always false, so no new WebView window is created and the page stays in this one.
        return false;
    }

    protected final void loadIntentUrl() {
        String url = getIntent().getDataString();
        Analytics.record("Web plugin loaded");
        Logger.verbose(TAG, "Load url "+url);
        // Requires configureWebView to have run, since webView is used here without a check.
        webView.loadUrl(url);
    }

    /**
     * Exit this activity.
     */
    @Override
    public void finish() {
        Logger.verbose(TAG, "finish");
        if (webView!=null) {
            // Replaces the current page so its scripts stop before the activity closes.
            webView.loadUrl("about:blank");
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper = new AutoCloseHelper(this);
    }

    @Override
    protected void onDestroy() {
        Logger.verbose(TAG, "onDestroy");
        lifecycleHelper.release();
        if (webView != null) {
            webView.destroy();
            // Nulled so that later calls such as loadUrl and finish skip the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.verbose(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        // Each new intent replaces the correlator, so later messages carry the one from the latest
        // launch.
        correlator = intent.getStringExtra("correlator");
    }

    @Override
    protected void onPause() {
        Logger.verbose(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.verbose(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (webView != null) {
            // WebView timers are process-wide and affect every WebView, so this call is paired
            // with pauseTimers in onStop.
            webView.resumeTimers();
        }
    }

    @Override
    protected void onStop() {
        Logger.verbose(TAG, "onStop");
        if (webView != null) {
            // Pauses timers for every WebView in the process until onStart resumes them.
            webView.pauseTimers();
        }
        super.onStop();
    }
}
