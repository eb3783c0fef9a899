/*
 * Shows shared web pages in a web view with a banner. onCreate wraps the context, records an
 * analytics event, inflates the layout and binds the web view, close button and banner views. It
 * then passes the launching intent through onNewIntent. loadUrl starts a PageLoaderTask on the
 * intent's data string and keeps a single loader field, which onDestroy cancels. loadPendingUrl
 * gets its HTTP client from the wrapped context's helper.
 */
package com.cysadex.calistoga.frontend;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import org.apache.http.client.HttpClient;

/**
 * Activity that displays shared web pages.
 */
public class PagesBrowserActivity extends IndividualBrowserActivity
{
    @Override
    protected final void loadUrl()
    {
        Logger.debug(TAG, "Creating PageLoader");
        // The previous loader is cancelled before being replaced, so only the newest request keeps
        // running and an older page cannot finish after it.
        if (pageLoader != null)
        {
            pageLoader.cancel(true);
        }
        pageLoader = new PageLoaderTask(this);
        pageLoader.execute(getIntent().getDataString());
    }
    
    /**
     * The cast only succeeds after onCreate has replaced context with a ServiceContextWrapper. The
     * argument 10000 sets a timeout of 10 seconds.
     */
    protected final HttpClient loadPendingUrl()
    {
        // Get an HTTP client from the service helper, with a 10 second timeout
        return ((ServiceContextWrapper) context).getHelper().getHttpClient(10000);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Wrap the base context
        
        context = new ServiceContextWrapper(context);

        Analytics.onEvent("Shared browser opened");
        setContentView(R.layout.pages_browser);
    
        configureWebView((WebView) findViewById(R.id.webview));
        closeButton = (Button) findViewById(R.id.close);
        bannerLayout = (RelativeLayout) findViewById(R.id.banner);
        bannerName = (TextView) findViewById(R.id.banner_name);
        bannerBrand = (TextView) findViewById(R.id.banner_brand);
        bannerBackground = (ImageView) findViewById(R.id.banner_background);
        bannerLogo = (ImageView) findViewById(R.id.banner_logo);
        
        bannerHelper = new SpeakerMenuHandler(this);
        
        // The launch intent goes through the same path as later intents, so the first page and any
        // redelivered ones are handled alike.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        Logger.debug(TAG, "Cancelling PageLoader");
        if (pageLoader != null)
        {
            pageLoader.cancel(true);
        }
        super.onDestroy();
    }
    
    /**
     * Static, so one holder is shared by every instance of this activity.
     */
    private static UtilityHolder sharedState = new UtilityHolder();

    ImageView  bannerBackground;
    ImageView  bannerLogo;
    TextView   bannerName;
    TextView   bannerBrand;
    RelativeLayout   bannerLayout;

    static int  iconSize = 90;
    
    /**
     * Stays null until the first loadUrl, which is why both cancel sites check for null.
     */
    private PageLoaderTask pageLoader = null;

    private Button  closeButton;
    private SpeakerMenuHandler   bannerHelper;
    private static final String TAG = "PagesBrowserActivity";
}
