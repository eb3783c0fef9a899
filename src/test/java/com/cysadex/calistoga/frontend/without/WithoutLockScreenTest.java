package com.cysadex.calistoga.frontend.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.NetServiceTest;

import backend.BackendServer;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * An out-of-call request: phone A goes interactive, the server's push opens the request over B's
 * lock screen (this app); accepting goes through the unlock screen to the session screen and an
 * incoming call session that pairs with A. A withdrawn request, or 30 s unanswered, closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WithoutLockScreenTest {
    private static final String A = "+15550005555";
    private static final String B = "+15550006666";
    private static final String CAPS = "{\"version\":25,\"client_id\":\"android-peer\","
            + "\"excludedMimeTypes\":[],\"pluginMimeTypes\":[],\"msgTypes\":[],\"remoteTrusted\":false}";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private String secretA;

    @Before
    public void setUp() throws Exception {
        server = NetServiceTest.backendFor(B);
        secretA = server.register(A);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Phone A, speaking the conveyor protocol: returns {status, content type, body}. */
    private String[] phoneA(String path) throws Exception {
        return NetServiceTest.conveyor(server, secretA, path);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A's "Go interactive" correlation; returns A's call_id once B has joined. */
    private String goInteractive() throws Exception {
        return new JSONObject(phoneA("long/callout/" + enc(A) + "/" + enc(B)
                + "/?calloutmode=outsidecall&capabilities=" + enc(CAPS))[2]).optString("call_id", null);
    }

    /** The host delivers the server's pushes to B as the push service's message broadcast. */
    private void deliverPushes() {
        for (String[] push : server.takePushes()) {
            assertEquals(B, push[0]);
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("type", push[1]).putExtra("number", push[2]));
        }
        ShadowLooper.idleMainLooper();
    }

    private WithoutLockScreen pushedRequest() throws Exception {
        assertNull(goInteractive());
        deliverPushes();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(WithoutLockScreen.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(WithoutLockScreen.class, shown).setup().get();
    }

    @Test
    public void pushedRequestIsAcceptedAndTheTwoSidesPair() throws Exception {
        WithoutLockScreen screen = pushedRequest();
        assertEquals(A, ((TextView) screen.findViewById(R.id.caller_id)).getText().toString());
        screen.onConfirm();
        assertTrue(screen.isFinishing());

        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockHackScreen.class.getName(), unlock.getComponent().getClassName());
        ActivityController<UnlockHackScreen> hack = Robolectric.buildActivity(UnlockHackScreen.class, unlock).setup();
        hack.get().onWindowFocusChanged(true);
        assertTrue(hack.get().isFinishing());
        Intent session = shadowOf(app).getNextStartedActivity();
        assertEquals(WithoutActivity.class.getName(), session.getComponent().getClassName());
        Intent command = StartedServices.next("com.alrodor.CALL_STARTED");
        assertEquals(NetService.class.getName(), command.getComponent().getClassName());
        assertTrue(command.getBooleanExtra("com.alrodor.INCOMING", false));
        assertTrue(command.getBooleanExtra("com.alrodor.WITHOUT", false));
        assertEquals(A, command.getStringExtra("com.alrodor.remote_number"));

        // The system runs B's session; A's correlation pairs with it.
        ServiceController<NetService> b = Robolectric.buildService(NetService.class, command).create().startCommand(0, 1);
        String callId = null;
        for (int i = 0; i < 20 && callId == null; i++) {
            callId = goInteractive();
        }
        assertNotNull(callId);

        // A text that B sends reaches A.
        Intent text = new Intent("com.alrodor.SEND_MSG").putExtra("action", "start_app")
                .putExtra("type", "com.alrodor.plugins.text").putExtra("text", "hello A");
        String[] item = null;
        for (int i = 0; i < 40 && (item == null || !"200".equals(item[0])); i++) {
            if (i % 10 == 0) {
                b.withIntent(text).startCommand(0, 2 + i);
            }
            item = phoneA("long/data/" + callId + "/1/");
        }
        assertEquals("hello A", new JSONObject(item[2]).getString("text"));
        b.destroy();
    }

    @Test
    public void withdrawnRequestOrTimeoutClosesTheScreen() throws Exception {
        WithoutLockScreen screen = pushedRequest();
        assertEquals("200", phoneA("delcallout/" + enc(A) + "/" + enc(B) + "/")[0]);
        deliverPushes();
        assertTrue(screen.isFinishing());

        screen = pushedRequest();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
