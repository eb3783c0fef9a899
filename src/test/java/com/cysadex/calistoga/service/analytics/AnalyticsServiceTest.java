package com.cysadex.calistoga.service.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import backend.BackendServer;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalyticsSession;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {
    private Application app;
    private AnalyticsService service;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field orchestrator = Analytics.class.getDeclaredField("orchestrator");
        orchestrator.setAccessible(true);
        orchestrator.set(null, null);
        server = new BackendServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host suffix", server.getHostSuffix()).commit();
        // The system's part: binding AnalyticsService reaches this instance.
        service = Robolectric.buildService(AnalyticsService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AnalyticsService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Events filed through Analytics reach the database; an idle service is then released. */
    @Test
    public void eventsAreStoredAndIdleServiceIsUnbound() throws Exception {
        Analytics.trackEvent("Before set-up");
        new AnalyticsSession(app).start();
        Analytics.recordState(2);
        Analytics.trackEvent("Test event", "key", "value", "count", 3);
        shadowOf(Looper.getMainLooper()).idle();

        // The service moves the queue into the database ten seconds after it is asked to.
        waitUntil(() -> service.database.countEvents() == 2 && service.isIdle());
        Map<String, String> params = new HashMap<String, String>();
        Cursor c = service.database.queryPendingEvents();
        while (c.moveToNext()) {
            if ("Test event".equals(c.getString(c.getColumnIndex("name")))) {
                params.put(c.getString(c.getColumnIndex("key")), c.getString(c.getColumnIndex("value")));
            }
        }
        c.close();
        assertEquals("value", params.get("key"));
        assertEquals("3", params.get("count"));
        assertEquals("2", params.get("ConnectionMode"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** In a fresh process, a call made before any screen opens is stored: the start sets analytics up. */
    @Test
    public void aCallInAFreshProcessReachesTheStore() throws Exception {
        app.onCreate();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "+15557654321"));
        waitUntil(() -> {
            Cursor c = service.database.queryPendingEvents();
            boolean stored = false;
            while (c.moveToNext()) {
                stored |= "New outgoing call".equals(c.getString(c.getColumnIndex("name")));
            }
            c.close();
            return stored;
        });
    }

    /** A start uploads only a batch of more than ten events, unless forced (as at a call's end). */
    @Test
    public void forcedUploadPostsStoredEventsAndDeletesThem() throws Exception {
        new AnalyticsSession(app).start();
        Analytics.trackEvent("Call ended", "duration", 42);
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(new Intent(app, AnalyticsService.class), 0, 1);
        waitUntil(() -> service.activeUploads.get() == 0);
        assertEquals(2, service.database.countEvents());
        assertTrue(server.getAnalyticsPosts().isEmpty());

        service.onStartCommand(new Intent(app, AnalyticsService.class).putExtra("force upload", true), 0, 2);
        waitUntil(() -> service.activeUploads.get() == 0);
        assertEquals(0, service.database.countEvents());
        JSONObject post = server.getAnalyticsPosts().get(0);
        assertEquals(service.clientUuid, post.getString("uuid"));
        JSONArray events = post.getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("Call ended", events.getJSONObject(1).getString("name"));
        assertEquals("42", events.getJSONObject(1).getString("duration"));
    }

    /** The dump activity has the service write its events to the log, then finishes. */
    @Test
    public void dumpActivityLogsTheDatabaseAndFinishes() throws Exception {
        final Activity dump = Robolectric.buildActivity(AnalyticsDumpActivity.class).setup().get();
        waitUntil(() -> dump.isFinishing());
        boolean dumped = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsDbAdapterImpl")) {
            dumped |= item.msg.contains("Finished analytics dump");
        }
        assertTrue(dumped);
    }

    /** The upload activity kicks the service and finishes. */
    @Test
    public void uploadActivityStartsTheService() {
        Activity upload = Robolectric.buildActivity(AnalyticsUploadActivity.class).setup().get();
        Intent started;
        // The purchase restore that the application's start sets going may come first.
        while ("com.alrodor.client.BILLING_RESTORE".equals((started = shadowOf(app).getNextStartedService()).getAction())) {
        }
        assertEquals(AnalyticsService.class.getName(), started.getComponent().getClassName());
        assertTrue(upload.isFinishing());
    }
}
