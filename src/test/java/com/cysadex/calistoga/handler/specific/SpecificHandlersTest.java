package com.cysadex.calistoga.handler.specific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.PagesBrowserActivity;
import com.cysadex.calistoga.frontend.SharedPageActivity;
import com.cysadex.calistoga.frontend.coupons.CouponReceiveBrowserActivity;
import com.cysadex.calistoga.util.MsgIntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start_app targets: text shows a ribbon and logs history; url, coupon and pages open their browser. */
@RunWith(RobolectricTestRunner.class)
public class SpecificHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void textShowsRibbonLogsHistoryAndAlerts() {
        Intent msg = MsgIntentUtils.createMsgIntent("com.alrodor.plugins.text").putExtra("text", "See you at 8");
        Robolectric.buildService(TextHandler.class, msg).create().startCommand(0, 1);

        TextView ribbon = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("See you at 8", ribbon.getText().toString());
        assertNotNull(StartedServices.next("com.alrodor.ALERT"));
        Cursor history = app.getContentResolver().query(AppUris.appUri, null, null, null, null);
        assertTrue(history.moveToFirst());
        assertEquals("See you at 8", history.getString(history.getColumnIndex("shortDesc")));
        history.close();
    }

    @Test
    public void urlCouponAndPagesOpenTheirBrowser() {
        assertOpens(UrlHandler.class, SharedPageActivity.class);
        assertOpens(CouponReceiveHandler.class, CouponReceiveBrowserActivity.class);
        assertOpens(PagesHandler.class, PagesBrowserActivity.class);

        // no url: nothing is opened
        Robolectric.buildService(UrlHandler.class, new Intent()).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertOpens(Class<? extends Service> handler, Class<?> browser) {
        Intent msg = new Intent("com.alrodor.MSG").putExtra("url", "http://example.com/a").putExtra("title", "A");
        Robolectric.buildService(handler, msg).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(browser.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("http://example.com/a"), started.getData());
        assertEquals("A", started.getStringExtra("title"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
