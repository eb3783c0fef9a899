/*
 * Runs one side of a shared browsing session in a WebView. Incoming URLs arrive through
 * onNewIntent with url and url_number extras and are loaded only when the number is newer than the
 * last one used here. URLs to send go through sendUrl, which bumps that number and schedules
 * sendUrlRunnable after one second. remoteUrl keeps a received page from being sent straight back,
 * lastLoadedUrl keeps the same received URL from loading twice, and finishSession tells the other
 * side the session is over.
 */
package com.cysadex.calistoga.frontend;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cysadex.calistoga.analytics.Analytics;
import com.alrodor.client.R;

/**
 * The web browser Activity used when sharing a web page with an opposite party
 *
 */
public class SharedBrowserActivity extends WebBrowserActivity {

    private WebView webView;
    private SharedBrowsingReceiver urlReceiver;
    private SpeakerMenuHandler speakerHelper;

    private Handler handler;
    /**
     * Last URL accepted by loadUrlLocally; a request for the same URL is ignored even if the
     * WebView has since moved to another page.
     */
    private String lastLoadedUrl;

    /*
     * The URL most recently received from the remote side, so that it is not
     * sent straight back.
     */
    private volatile String remoteUrl;
    /**
     * Set by sendUrl just before sendUrlRunnable is scheduled; a newer call overwrites it, so only
     * the latest URL is pending.
     */
    String pendingUrl;
    /**
     * Sequence number shared by both directions: sendUrl increments it and onNewIntent raises it
     * to any larger incoming number. Starting at -1, a first incoming url_number of 0 is accepted.
     */
    int sentUrlNumber = -1;

    private Runnable sendUrlRunnable = new SendUrlRunnable(this);

    /**
     * Send a message to the remote side asking to end the shared browsing
     * session, and finish this activity
     */
    private void finishSession() {
        Log.d ("SharedBrowserActivity", "finishLocalAndRemote");
        // The finished message is built by buildSendMsg and passed to startService before the
        // activity finishes.
        startService(buildSendMsg("sharedbrowsing.finished"));
        finish();
    }

    /**
     * Cancel any pending send of the previously requested
     * URL and schedule the new one. Delay before doing it so that inadvertent
     * actions like accidentally touching several bits of a links page don't
     * take the other end quite quickly to multiple new pages.
     */
    final void sendUrl(String url) {
        Log.d ("SharedBrowserActivity", "sendUrl");
        // After the other side sends page A, remoteUrl is A, so a local load of A is not sent
        // back; loading B instead clears remoteUrl, raises the number, say from 3 to 4, and
        // replaces any send still waiting.
        if (!url.equals(remoteUrl)) {
            /*
             * If the new URL is not the same as the last received, prepare to
             * send a new URL, but reset the last remote URL value to null in case
             * we re-press the back button to the same URL as we just sent.
             */
            remoteUrl = null;
            pendingUrl = url;
            sentUrlNumber++;
            // Removing the runnable first makes the delay a debounce: three calls within a second
            // leave one scheduled run, with pendingUrl holding the last URL.
            handler.removeCallbacks(sendUrlRunnable);
            Log.d ("SharedBrowserActivity", "Send URL " + pendingUrl + " with number " + sentUrlNumber);
            handler.postDelayed(sendUrlRunnable, 1000);
        }
    }

    /*
     * Factory method - create an instance of the WebViewClient
     */
    @Override
    protected final WebViewClient createWebViewClient() {
    	return new BrowserWebViewClient2 (this);
    }

    @Override
    protected final void configureWebView (WebView view) {
    	/* Inherit most settings from our super-class - we just need to set
    	 * a couple of extra ones
    	 */
    	super.configureWebView(view);
        WebSettings s = webView.getSettings();
        s.setBuiltInZoomControls (true);
        s.setSupportMultipleWindows(false);
    }

    /**
     * Set URL to be displayed without sending a message
     */
    protected final void loadUrlLocally(String url) {
        Log.d ("SharedBrowserActivity", "loadUrlLocally");
        // A repeat of the last requested URL is dropped, and a new URL already showing in the
        // WebView is recorded but not reloaded.
        if (!url.equals(lastLoadedUrl)) {
            lastLoadedUrl = url;
            if (!(webView.getUrl() != null && webView.getUrl().equals(url))) {
                webView.loadUrl(url);
            }
        } else {
            /*
             * The URL we are being told to load in response to a remote change
             * is the same as the last one - ignore it!
             */
            Log.d ("SharedBrowserActivity", "new URL same as previous so ignore it");
        }
    }

    /*
    * In a shared browsing session the back key refers to the page shown
    * on the local screen, rather than to the page shown on the other phone.
    * So go back on the local phone and send the URL thus obtained to the other
    * end. With no previous page the session ends.
    */

    @Override
    public void onBackPressed() {
        Log.d ("SharedBrowserActivity", "onBackPressed");
        // With no back history the session ends for both sides; otherwise the WebView goes back
        // and the URL it then reports is passed to sendUrl.
        if (!webView.canGoBack()) {
            // exit the shared browsing session
            finishSession();
        } else {
            // Show the previous page
            Log.d ("SharedBrowserActivity", "show previous page");
            webView.goBack();
            sendUrl (webView.getUrl());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d ("SharedBrowserActivity", "onCreate");
        super.onCreate(savedInstanceState);
        Analytics.trackEvent("Shared browser opened", new Object[0]);

        setContentView(R.layout.shared_browser);

        urlReceiver = new SharedBrowsingReceiver(this);

        webView = (WebView) findViewById(R.id.shared_browser_webview);
        configureWebView(webView);

        // The filter pairs the message action with three MIME types, for session start, new URL
        // and finish.
        IntentFilter MsgFilter = null;
        try {
            MsgFilter = new IntentFilter ("com.alrodor.MSG", "x-alrodor/sharedbrowsing.start");
            MsgFilter.addDataType("x-alrodor/sharedbrowsing.newurl");
            MsgFilter.addDataType("x-alrodor/sharedbrowsing.finished");
        } catch (IntentFilter.MalformedMimeTypeException ex) {
            Log.e ("SharedBrowserActivity", "Unexpected exception.", ex);
        }
        registerReceiver(urlReceiver, MsgFilter);

        speakerHelper = new SpeakerMenuHandler(this);

        // sendUrl posts to this handler, so it has to exist before any URL is sent.
        handler = new Handler();

        // The launching intent is handled like a remote new-URL message, so the first page comes
        // from its url and url_number extras.
        if (getIntent() != null) {
            Log.i ("SharedBrowserActivity", "started remotely");
            onNewIntent(getIntent());
        } else {
            Log.e ("SharedBrowserActivity", "started locally - unexpected for shared browser");
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        Log.d ("SharedBrowserActivity", "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.shared_browser_menu, menu);
        if (speakerHelper != null) {
            Log.d ("SharedBrowserActivity", "no speakerHelper so create one");
            speakerHelper.prepareMenu(menu);
        }
        return true;
    }

    /* Clean up on exit */
    @Override
    protected void onDestroy() {
        Log.d ("SharedBrowserActivity", "onDestroy");
        // Unregistered before super.onDestroy and nulled, so it is never unregistered twice.
        if (urlReceiver != null) {
            unregisterReceiver(urlReceiver);
            urlReceiver = null;
        }
        super.onDestroy();
    }


    /**
     * The other end has sent a new URL
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /* The only intent we can receive here comes from the
         * remote end saying it's changed to a new URL. Therefore no need to
         * check intent type at all.
         */

        Log.i ("SharedBrowserActivity", "URL from remote");
        String newUrl = intent.getStringExtra("url");
        Log.d ("SharedBrowserActivity", "URL is " + newUrl);
        // remoteUrl is set even when the number check below rejects the URL, so a later sendUrl of
        // that URL is still suppressed.
        remoteUrl = newUrl;
        int currentUrlNumber = intent.getExtras().getInt("url_number");

        Log.d ("SharedBrowserActivity", "URL number is: " + currentUrlNumber + " and previous URL number was: " + sentUrlNumber);

        // Stale or echoed messages are dropped: with sentUrlNumber at 4, an incoming 4 or lower is
        // ignored, while 5 is loaded and adopted.
        if (currentUrlNumber > sentUrlNumber) {
            Log.d ("SharedBrowserActivity", "using new URL");
            this.sentUrlNumber = currentUrlNumber;
            runOnUiThread(new LoadUrlRunnable(this, newUrl));
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // true if the menu item has been selected and absorbed, false otherwise
        Log.d ("SharedBrowserActivity", "onOptionsItemSelected");

        // Exit, back and forward are handled here; any other item goes to the speaker helper and
        // then to the superclass.
        boolean processed = true;
        int id = item.getItemId();
        if (id == R.id.shared_browser_exit) {
            Log.d ("SharedBrowserActivity", "'exit' selected");
            finishSession();
        } else if (id == R.id.shared_browser_back) {
            Log.d ("SharedBrowserActivity", "'back' selected");
            // Back from the menu behaves exactly like the back key, including ending the session
            // when there is no history.
            onBackPressed();
        } else if (id == R.id.shared_browser_forward) {
            Log.d ("SharedBrowserActivity", "'forward' selected");
            if (webView.canGoForward()) {
                Log.d ("SharedBrowserActivity", "show next page");
                webView.goForward();
            } else {
                Log.d ("SharedBrowserActivity", "no next page so show toast");
                Toast.makeText(this, R.string.shared_browser_nowhere, Toast.LENGTH_SHORT).show();
            }
        } else if ((speakerHelper == null) || !speakerHelper.handleMenuItem(item)) {
            Log.d ("SharedBrowserActivity", "other option selected");
            processed = super.onOptionsItemSelected(item);
        }


        return processed;
    }

}
