package com.cysadex.calistoga.frontend;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cysadex.calistoga.util.Logger;

/**
 * Specialized browser activity which displays a webpage specified by an intent's URL.
 */
public class IndividualBrowserActivity extends WebBrowserActivity
{
    private boolean pendingLoad;

    /**
     * Loads only when a load is pending and the window has focus. Otherwise
     * onWindowFocusChanged(true) retries later.
     */
    private void loadPendingUrl()
    {
        if (!pendingLoad)
        {
            Logger.verbose("IndividualBrowserActivity", "Don't need to load browser");
        }
        else if (!hasWindowFocus())
        {
            Logger.verbose("IndividualBrowserActivity", "Can't load browser");
        }
        else
        {
            // Cleared before loading, so a later focus change does not load the same URL again.
            pendingLoad = false;
            loadUrl();
        }
    }

    /**
     * Configures the web view, additionally enabling support for multiple windows
     */
    @Override
    protected final void configureWebView(WebView view)
    {
        // Multiple-window support lets the page ask for child windows. allowNewWindow is the hook
        // that decides whether they open.
        super.configureWebView(view);

        // Enable support for multiple windows.
        view.getSettings().setSupportMultipleWindows(true);

        // Pages shown here come from the intent's URL, so keep them away from local files.
        view.getSettings().setAllowFileAccess(false);
    }

    /**
     * Load a URL contained in the intent.
     */
    protected void loadUrl()
    {
        // Read from the current intent. onNewIntent calls setIntent first, so a reused activity
        // loads the new URL.
        String url = getIntent().getDataString();
        Logger.info("IndividualBrowserActivity", "Loading URL " + url);
        loadUrl(url);
    }

    /**
     * Handles the close button, ends the activity cleanly.
     */
    public void onCloseButtonClicked(View button)
    {
        finish();
    }

    /**
     * When the activity is reused, load the URL of the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Must come before loadPendingUrl, which reads the URL through getIntent.
        setIntent(intent);
        pendingLoad = true;
        loadPendingUrl();
    }

    /**
     * Don't load the URL until the window is focussed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            loadPendingUrl();
        }
    }
}
