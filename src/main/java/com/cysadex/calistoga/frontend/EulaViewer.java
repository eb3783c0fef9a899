package com.cysadex.calistoga.frontend;

import android.os.Bundle;
import android.webkit.WebView;

import com.cysadex.calistoga.analytics.Analytics;
import com.alrodor.client.R;

/**
 * The end-user license agreement viewer class <br>
 * A simple web browser that doesn't have any menu or URL bar, and which starts at the EULA page
 */
public class EulaViewer extends AbstractBrowserActivity
{
    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser);

        webView = (WebView) findViewById(R.id.webview);
        // configureWebView enables JavaScript and sets the chrome client. The title set below
        // replaces any title taken from the intent by the base onCreate.
        configureWebView(webView);

        // Load the terms page from the app's assets
        webView.loadUrl("file:///android_asset/terms.html");

        // Set the title programmatically
        setTitle(R.string.eula_title);
        
        // Recorded on every onCreate, including when the activity is recreated.
        Analytics.trackEvent("EULA viewed");
    }
}
