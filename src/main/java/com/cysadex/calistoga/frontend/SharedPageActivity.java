/*
 * Shows a shared web page and links it with the remote device. onCreate sets the layout, registers
 * a SharedPageReceiver for the browser data and terminate types, configures the WebView with a
 * JavaScript bridge and web storage, and loads the intent's url. The page registers a callback
 * name and sends text through the bridge, and the receiver delivers incoming data back to that
 * callback. Leaving with Back sends a terminate message to the other side, and onDestroy
 * unregisters the receiver.
 */
package com.cysadex.calistoga.frontend;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.handler.AlertPlayer;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;
import com.alrodor.client.R;

/**
 * Class which implements the WebView activity for the shared browser page.
 */
public class SharedPageActivity extends WebBrowserActivity {

    private static final String TAG = "SharedPageActivity";
    private BroadcastReceiver receiver;
    /**
     * Written by the JavaScript bridge, which WebView calls on its own background thread, and read
     * by the receiver on the main thread, hence volatile. It is null until the page calls
     * register.
     */
    volatile String callbackName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Analytics.record("User opened shared page");
        setContentView(R.layout.browser);

        receiver = new SharedPageReceiver(this);
        IntentFilter filter = MsgIntentUtils.createMsgIntentFilter("com.alrodor.client.browser.DATA");
        MsgIntentUtils.addMimeType(filter, "com.alrodor.client.browser.TERMINATE");
        registerReceiver(receiver, filter);
        configureWebView((WebView) findViewById(R.id.webview));

        // Reuses the onNewIntent path, so the first launch and later launches both set the
        // correlator and load the intent's url. configureWebView must run first because
        // loadIntentUrl uses the WebView directly.
        onNewIntent(getIntent());
    }

    @Override
    protected final void configureWebView(WebView webView) {
        super.configureWebView(webView);
        AlrodorInterface alrodor = new AlrodorInterface(this);
        // Page scripts reach the bridge methods below under this name.
        webView.addJavascriptInterface(alrodor, "alrodor");
        Logger.verbose(TAG, "Enabling web storage");
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentUrl();
    }

    @Override
    public void onBackPressed() {
        Logger.verbose(TAG, "onBackPressed");
        super.onBackPressed();
        // Sent after super.onBackPressed, which normally finishes the activity, so the remote page
        // is told to close as well.
        context.startService(buildSendMsg("com.alrodor.client.browser.TERMINATE"));
    }

    @Override
    protected void onDestroy() {
        Logger.verbose(TAG, "onDestroy");
        // Cleared after unregistering so that a second call does not unregister again;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Object exposed to the page's JavaScript as "alrodor".
     */
    class AlrodorInterface {
        private SharedPageActivity host;

        AlrodorInterface(SharedPageActivity host) {
            this.host = host;
        }

        public void alert() {
            Logger.verbose(TAG, "alert");
            AlertPlayer.playAlert(host.getApplicationContext());
        }

        public void register(String name) {
            Logger.verbose(TAG, "callback is "+name);
            // Stores the JavaScript function name that SharedPageReceiver calls with incoming
            // data. A later call replaces it.
            host.callbackName = name;
        }

        public void send(String text) {
            Logger.verbose(TAG, "Send "+text);
            // Carries the page text to NetService, tagged with the correlator taken from the
            // activity's latest intent.
            Intent chatReq = new Intent(host, NetService.class)
                .setAction("com.alrodor.SEND_MSG")
                .putExtra("action", "send_to_app")
                .putExtra("type", "com.alrodor.client.browser.DATA")
                .putExtra("data", text)
                .putExtra("correlator", host.correlator);
            host.context.startService(chatReq);
        }
    }
}
