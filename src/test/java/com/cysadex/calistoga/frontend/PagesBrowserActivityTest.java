package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrodor.client.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The pages browser reads the page's JSON description, loads the page and fills in the provider
 * banner; a description it cannot read closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesBrowserActivityTest {
    private HttpServer server;
    private String base;

    private void serve(String path, String type, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        serve("/logo.png", "image/png", png.toByteArray());
        serve("/page.json", "application/json", ("{\"url\":\"" + base + "/page.html\","
                + "\"provider_name\":\"Corner Shop\",\"provider_brand\":\"<b>Shop</b>\","
                + "\"provider_background\":\"" + base + "/logo.png\","
                + "\"provider_logo\":\"" + base + "/logo.png\"}").getBytes(StandardCharsets.UTF_8));
        serve("/broken.json", "application/json", "{\"url\":".getBytes(StandardCharsets.UTF_8));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ShadowPausedAsyncTask.reset();
    }

    private PagesBrowserActivity open(String path) {
        ActivityController<PagesBrowserActivity> controller = Robolectric.buildActivity(
                PagesBrowserActivity.class, new Intent().setData(Uri.parse(base + path))).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void loadsTheDescribedPageUnderTheProviderBanner() {
        PagesBrowserActivity activity = open("/page.json");
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(base + "/page.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Corner Shop", ((TextView) activity.findViewById(R.id.banner_name)).getText().toString());
        assertEquals("Shop", ((TextView) activity.findViewById(R.id.banner_brand)).getText().toString());
    }

    @Test
    public void anUnreadableDescriptionClosesTheBrowser() {
        assertTrue(open("/broken.json").isFinishing());
    }
}
