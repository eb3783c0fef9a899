package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.util.MsgIntentUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared web sessions: the sender's session start, the shared page's JavaScript bridge, and
 * co-browsing of the same pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedBrowsingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSessionStartsThePageOnBothSides() {
        SharedSessionActivity session = Robolectric.buildActivity(SharedSessionActivity.class, new Intent()
                .putExtra("url", "http://127.0.0.1/game").putExtra("incl_numbers", true)
                .putExtra("com.alrodor.local_number", "+15550001111")
                .putExtra("com.alrodor.remote_number", "+15550002222")
                .putExtra("correlator", "call-1").putExtra("com.alrodor.label", "Game")).setup().get();

        Intent start = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("url.start", start.getStringExtra("type"));
        assertEquals("start_app", start.getStringExtra("action"));
        Uri remote = Uri.parse(start.getStringExtra("url"));
        assertEquals("+15550001111", remote.getQueryParameter("sendingNumber"));
        Intent page = shadowOf(session).getNextStartedActivity();
        assertEquals(SharedPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(remote.getQueryParameter("id"), page.getData().getQueryParameter("id"));
        assertEquals("true", page.getData().getQueryParameter("sender"));
        assertTrue(session.isFinishing());
    }

    @Test
    public void theSharedPageExchangesDataThroughItsBridge() {
        SharedPageActivity page = Robolectric.buildActivity(SharedPageActivity.class, new Intent()
                .setData(Uri.parse("http://127.0.0.1/game?id=7")).putExtra("correlator", "call-1"))
                .setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/game?id=7", shadowOf(webView).getLastLoadedUrl());

        SharedPageActivity.AlrodorInterface bridge =
                (SharedPageActivity.AlrodorInterface) shadowOf(webView).getJavascriptInterface("alrodor");
        bridge.register("onData");
        bridge.send("move 1");
        Intent out = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("com.alrodor.client.browser.DATA", out.getStringExtra("type"));
        assertEquals("move 1", out.getStringExtra("data"));
        assertEquals("call-1", out.getStringExtra("correlator"));

        app.sendBroadcast(MsgIntentUtils.createMsgIntent("com.alrodor.client.browser.DATA")
                .putExtra("type", "com.alrodor.client.browser.DATA").putExtra("data", "say \"hi\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onData(\"say \\\"hi\\\"\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void coBrowsingFollowsAndSendsPages() {
        SharedBrowserActivity browser = Robolectric.buildActivity(SharedBrowserActivity.class, new Intent()
                .putExtra("url", "http://127.0.0.1/a").putExtra("url_number", 0)
                .putExtra("correlator", "call-1")).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.shared_browser_webview);
        assertEquals("http://127.0.0.1/a", shadowOf(webView).getLastLoadedUrl());

        // A link followed here is loaded and, a second later, sent as the next page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/b");
        assertEquals("http://127.0.0.1/b", shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent sent = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("sharedbrowsing.newurl", sent.getStringExtra("type"));
        assertEquals("http://127.0.0.1/b", sent.getStringExtra("url"));
        assertEquals(1, sent.getIntExtra("url_number", -1));

        // An older page number from the other side is ignored; the end of the session closes it.
        app.sendBroadcast(MsgIntentUtils.createMsgIntent("sharedbrowsing.newurl")
                .putExtra("type", "sharedbrowsing.newurl").putExtra("url", "http://127.0.0.1/old")
                .putExtra("url_number", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/b", shadowOf(webView).getLastLoadedUrl());
        app.sendBroadcast(MsgIntentUtils.createMsgIntent("sharedbrowsing.finished")
                .putExtra("type", "sharedbrowsing.finished"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
    }
}
