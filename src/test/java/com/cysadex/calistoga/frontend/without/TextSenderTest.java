package com.cysadex.calistoga.frontend.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.dialog.DownloadProgressReceiver;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.ServiceState2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Text chat in the session screen: a message goes to the service as a start_app message and into the
 * history; incoming intents wait in the queue while the screen is shown; download progress shows in
 * the progress block, whose cancel stops the receive.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WithoutActivity> controller;
    private WithoutActivity activity;

    @Before
    public void interactiveSession() {
        ServiceState2.getInstance().setState(0);
        ContactDetails.setLocalParty(app, "+15550001111");
        controller = Robolectric.buildActivity(WithoutActivity.class, new Intent(app, WithoutActivity.class)
                .putExtra("com.alrodor.remote_number", "+15550002222")).setup();
        activity = controller.get();
    }

    @Test
    public void sentMessageGoesToTheServiceAndIntoTheHistory() {
        ((EditText) activity.findViewById(R.id.chat_entry)).setText("  see you at six ");
        activity.findViewById(R.id.chat_send).performClick();

        Intent send = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("com.alrodor.SEND_MSG", send.getAction());
        assertEquals("start_app", send.getStringExtra("action"));
        assertEquals("com.alrodor.plugins.text", send.getStringExtra("type"));
        assertEquals("see you at six", send.getStringExtra("text"));
        assertEquals("", ((EditText) activity.findViewById(R.id.chat_entry)).getText().toString());

        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(AppUris.numberUri, "+15550002222"),
                null, null, null, "timeStamp ASC");
        assertTrue(c.moveToLast());
        assertEquals("see you at six", c.getString(c.getColumnIndexOrThrow("shortDesc")));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("direction")));
        c.close();
    }

    @Test
    public void incomingIntentsWaitInTheQueueUntilTapped() throws Exception {
        final List<String> received = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { received.add(intent.getAction()); }
        }, new IntentFilter("com.alrodor.TEST_INCOMING"));

        PendingIntent queue = ServiceState2.getInstance().getPendingIntent();
        queue.send(app, 0, new Intent().putExtra("com.alrodor.ORIG_INTENT", new Intent("com.alrodor.TEST_INCOMING"))
                .putExtra("com.alrodor.TARGET_TYPE", 2));
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        View queued = activity.findViewById(R.id.queued_items);
        assertEquals(View.VISIBLE, queued.getVisibility());
        assertEquals(activity.getString(R.string.queued_items), ((TextView) queued).getText().toString());
        assertTrue(received.isEmpty());

        queued.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[com.alrodor.TEST_INCOMING]", received.toString());
        assertEquals(View.GONE, queued.getVisibility());
    }

    @Test
    public void downloadProgressShowsInTheBlockAndItsCancelStopsTheReceive() {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DownloadProgressReceiver.class)));
        app.sendBroadcast(new Intent("com.alrodor.DOWNLOAD_PROGRESS_BROADCAST").putExtra("seqno", 5)
                .putExtra("filename", "photo.jpg").putExtra("maximum", 2048L).putExtra("progress", 100L));
        ShadowLooper.idleMainLooper();
        View block = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, block.getVisibility());

        activity.findViewById(R.id.progress_cancel).performClick();
        Intent cancel = StartedServices.next("com.alrodor.CANCEL_RECEIVE");
        assertEquals("com.alrodor.CANCEL_RECEIVE", cancel.getAction());
        assertEquals(5, cancel.getIntExtra("seqno", 0));

        controller.pause();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DownloadProgressReceiver.class)));
    }
}
